/*
 * Drives a business's reviews screens end to end, reaching the business page through a search and
 * opening its reviews with the read-all button. Both tests read the shared ReviewsModel, whose
 * list fills asynchronously, so each read is guarded by AppRun.waitUntil. The writing test checks
 * the form's toasts rule by rule, a draft that comes back when the form reopens, the login round
 * trip, and that the sent review then heads the list. StandInServer is reset after every test, so
 * a review posted in one test is not seen by the next.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.launcher2.auth.AuthLoginActivity;
import com.dalvelio.launcher2.models.ReviewsModel;
import com.dalvelio.launcher2.ui.RatingButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J18 reading a business's reviews page by page; J19 writing one, with validation, login and drafts. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    private static final String FOGON = "Parrilla El Fogon Cordobes";

    /**
     * Runs after every test. The paging test expects exactly 10, then 11 reviews and a fixed first
     * title, and a review left over from the writing test would change all three.
     */
    @After
    public void forgetPostedReviews() {
        StandInServer.start().reset();
    }

    /**
     * Returns the list only once the model holds at least one review. Rows on screen may still be
     * filling in.
     */
    private static ListView reviews(BipActivity bip) {
        bip.findViewById(R.id.bip_read_all_review_button).performClick();
        ListView list = (ListView) AppRun.next(bip).findViewById(R.id.review_list);
        // The model loads asynchronously. Without this wait, a title(...) read straight after
        // would find an empty list.
        AppRun.waitUntil(() -> !YellApplication.getReviewsModel().getReviews().isEmpty());
        return list;
    }

    /**
     * Reads the model's order, not the rows drawn on screen, so it can check positions that are
     * not visible.
     */
    private static String title(int position) {
        return YellApplication.getReviewsModel().getReviews().get(position).getTitle();
    }

    @Test
    public void reviewsArePagedAndRowsExpand() {
        ListView list = reviews(Results.business(AppRun.home(), "parrilla", FOGON));
        ReviewsModel model = YellApplication.getReviewsModel();
        // The first request brings ten reviews. The eleventh comes only when the loading row is
        // reached.
        assertEquals(10, model.getReviews().size());
        assertEquals("Para grupos", title(0));
        // Scrolling down to the loading row asks for the next page
        AppRun.waitUntil(() -> {
            list.scrollListBy(list.getHeight());
            return model.getReviews().size() == 11;
        });
        assertEquals("Vacio tierno", title(10));
        assertEquals(11, list.getAdapter().getCount());
        // The header counts every page, so it reads 11 after the second page arrives.
        assertEquals("4.1 stars | 11 reviews", ((TextView) list.getRootView().findViewById(R.id.histogram_details)).getText().toString());

        // Returning to the top and waiting for a laid-out child makes getChildAt(0) the row of
        // review 0.
        list.setSelection(0);
        AppRun.waitUntil(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        TextView body = (TextView) list.getChildAt(0).findViewById(R.id.review_body);
        assertEquals(TextUtils.TruncateAt.END, body.getEllipsize());
        // Clicking the same row toggles its body: the first click drops the END ellipsis to show
        // all the text, and the second puts it back.
        shadowOf(list).performItemClick(0);
        assertNull(body.getEllipsize());
        shadowOf(list).performItemClick(0);
        assertEquals(TextUtils.TruncateAt.END, body.getEllipsize());
    }

    /**
     * Sets no rating, so each call reports only the first rule the title or text breaks.
     */
    private static void post(Activity write, String title, String text, String toast) {
        ((EditText) write.findViewById(R.id.review_title_edit_text)).setText(title);
        ((EditText) write.findViewById(R.id.review_edit_text)).setText(text);
        write.findViewById(R.id.review_post_button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReviewIsCheckedKeptAsDraftPostedAfterLoginAndThanked() {
        BipActivity bip = Results.business(AppRun.home(), "parrilla", FOGON);
        shadowOf(bip).clickMenuItem(R.id.menu_add_review);
        Activity write = AppRun.next(bip);
        // The rules are checked in the order title, text, rating, and each call breaks just one.
        // For example, "Ok" has 2 characters, under the minimum of 3.
        post(write, "Ok", "Muy buena carne.", "The title needs at least 3 characters.");
        post(write, "Buen asado", "Rica.", "The review needs at least 15 characters.");
        post(write, "Buen asado", "La carne muy tierna y el servicio rapido.", "Choose a rating first.");

        // Four of five stars, touched as drawn
        RatingButton stars = (RatingButton) write.findViewById(R.id.review_ratingbar);
        // Draws the button once into an off-screen bitmap of its own size, so the touch below
        // meets a button in its drawn state.
        stars.draw(new Canvas(Bitmap.createBitmap(stars.getWidth(), stars.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // With five stars across the width, an UP at 0.7 of the width falls in the fourth fifth
        // (0.6 to 0.8), which the next line reads as 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0));
        assertEquals(4f, stars.getRating(), 0);
        // Every rule now passes but no user is logged in, so posting opens the login screen
        // instead of sending.
        write.findViewById(R.id.review_post_button).performClick();
        AuthLoginActivity login = (AuthLoginActivity) AppRun.next(write);

        // The draft is there when the screen is opened again
        shadowOf(bip).clickMenuItem(R.id.menu_add_review);
        // The form is reopened while login is still open, and the title and 4-star rating come
        // back from the draft.
        Activity again = AppRun.next(bip);
        assertEquals("Buen asado", ((EditText) again.findViewById(R.id.review_title_edit_text)).getText().toString());
        assertEquals(4f, ((RatingButton) again.findViewById(R.id.review_ratingbar)).getRating(), 0);

        ((EditText) login.findViewById(R.id.user)).setText("lucia");
        ((EditText) login.findViewById(R.id.password)).setText("Secreta123");
        login.findViewById(R.id.login).performClick();
        AppRun.waitUntil(login::isFinishing);
        // The login's result is handed to the writing activity by hand, with the login's own
        // intent, result code and result data.
        shadowOf(write).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Sending happens after the result arrives, so the test waits until the thanks dialog is
        // actually showing.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you. Your review has been sent.", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(write::isFinishing);

        // Reopening the list fetches it again. The new review comes first, under the name that
        // logged in.
        reviews(bip);
        assertEquals("Buen asado", title(0));
        assertEquals("lucia", YellApplication.getReviewsModel().getReviews().get(0).getUserName());
    }
}
