/*
 * Robolectric test following a business page's media gallery. It opens the first result of a
 * search through another test's helper, waits for the gallery pages to load, and clicks an image
 * to reach the full-screen browser. From there it moves to the video page and starts the player.
 * It then checks the player's URI and its buffering dialog, and reads the history model to confirm
 * that the stored listing keeps the same video URL.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.launcher2.activities.BizImageBrowser;
import com.dalvelio.launcher2.activities.VideoPlayerActivity;
import com.dalvelio.launcher2.models.HistoryFavouritesSortOrder;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14: the business page's gallery with its dots opens the image browser, whose video page plays the video. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Finds a page's fragment by the tag format a FragmentPagerAdapter gives its fragments:
     * "android:switcher:", the pager id, and the position. Its view is returned directly, so the
     * call throws if that page's fragment does not exist yet.
     */
    private static View page(BipActivity bip, int position) {
        return bip.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.thumbnail_viewpager + ":" + position).getView();
    }

    @Test
    public void galleryOpensTheBrowserWhoseVideoPlays() {
        BipActivity bip = BusinessPageTest.openFirstResult("parrilla", "Buenos Aires");
        ViewPager gallery = (ViewPager) bip.findViewById(R.id.thumbnail_viewpager);
        // The listing has four media pages; the wait below shows page 0 is the video by its play
        // button.
        assertEquals(4, gallery.getAdapter().getCount());
        assertTrue(bip.findViewById(R.id.thumbnail_viewpager_indicator).isShown());
        // The video's preview and the photos load from their servers; the video page gets a play button.
        AppRun.waitUntil(() -> page(bip, 0).findViewById(R.id.play_button).isShown() && page(bip, 1).findViewById(R.id.image).isShown());
        // A ViewPager creates only pages next to the current one, so the pager is moved to page 2
        // before waiting for its image.
        gallery.setCurrentItem(2);
        AppRun.waitUntil(() -> page(bip, 2).findViewById(R.id.image).isShown());
        assertTrue(page(bip, 2).findViewById(R.id.image).performClick());

        Activity browser = AppRun.next(bip);
        assertEquals(BizImageBrowser.class, browser.getClass());
        ViewPager pages = (ViewPager) browser.findViewById(R.id.imageBrowserViewPager);
        // The browser opens at the tapped page, index 2.
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(0);
        // The video page exists only once the browser's pager is moved to position 0, so the test
        // waits for its play button.
        AppRun.waitUntil(() -> browser.findViewById(R.id.play_button) != null);
        // The play button shares its parent with the preview image, which must be showing.
        assertTrue(((View) browser.findViewById(R.id.play_button).getParent()).findViewById(R.id.image).isShown());
        assertTrue(browser.findViewById(R.id.play_button).performClick());

        VideoPlayerActivity player = (VideoPlayerActivity) AppRun.next(browser);
        String video = "http://127.0.0.1:18080/media/ar1001/recorrido.mp4";
        // The player must be handed exactly the listing's video URL.
        assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        // It buffers until the player is prepared
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        // The dialog's text comes from the video_buffering string resource.
        assertEquals(player.getString(R.string.video_buffering), shadowOf(buffering).getMessage().toString());

        // The copy kept in history has the same video.
        List<YMAListing> history = new ArrayList<YMAListing>();
        // History arrives through a callback that adds to a local list, and the wait ends as soon
        // as any entry is there.
        YellApplication.getHistoryModel().requestHistory(history::addAll, HistoryFavouritesSortOrder.BY_TIME);
        AppRun.waitUntil(() -> !history.isEmpty());
        // The first history entry's first media item must carry the same URL the player got.
        assertEquals(video, history.get(0).getMedia().get(0).getUrl().getUrlString());
    }
}
