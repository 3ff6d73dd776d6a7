package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.SettingsActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J30: page views reach the configured analytics server; test mode switches to the dev report suite. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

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
        StandInServer.start().reset();
        HomeActivity home = AppRun.home();
        AppRun.waitUntil(() -> pageSeen("home", "dalvelioapp"));

        AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.search_auto_complete);
        search.setText("(&qa&)");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        AppRun.waitUntil(() -> pageSeen("settings", "dalvelioappdev"));
    }
}
