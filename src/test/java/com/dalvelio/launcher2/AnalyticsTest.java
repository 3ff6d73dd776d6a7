/*
 * Checks that page views recorded by StandInServer carry the expected page name, report suite and
 * the host from the app config. Home's view must reach the regular suite. After the search that
 * opens SettingsActivity, the settings view must reach the dev suite.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.SettingsActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J30: page views reach the configured analytics server; test mode switches to the dev report suite. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Scans every recorded hit, and a hit counts only when its params pageName, its report_suite
     * and its host all match. The unchecked cast assumes params maps strings to strings.
     */
    @SuppressWarnings("unchecked")
    private static boolean pageSeen(String page, String reportSuite) {
        for (Map<String, Object> hit : StandInServer.start().hits()) {
            if (page.equals(((Map<String, String>) hit.get("params")).get("pageName")) && reportSuite.equals(hit.get("report_suite"))
                    && YellApplication.getConfig().getOmnitureServer().equals(hit.get("host"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageViewsGoToTheReportSuiteOfTheMode() {
        // Resetting before Home starts keeps hits from earlier runs from satisfying the waits
        // below.
        StandInServer.start().reset();
        HomeActivity home = AppRun.home();
        AppRun.waitUntil(() -> pageSeen("home", "dalvelioapp"));

        // The search must land on SettingsActivity, and the next wait expects the dev suite, so
        // the suite switch must follow entering that screen.
        assertEquals(SettingsActivity.class, Results.search(home, "(&qa&)").getClass());
        AppRun.waitUntil(() -> pageSeen("settings", "dalvelioappdev"));
    }
}
