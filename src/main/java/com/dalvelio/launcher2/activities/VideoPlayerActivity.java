/*
 * Plays a listing's video from a URL passed in the intent, with a cancellable buffering dialog
 * shown until the player is ready. onCreateAppInitialised reads the listing and URL and finishes
 * at once if the pointer yields no listing. Each onResume sets up the media controller, the dialog
 * and the prepared and error listeners again. onPause reports the stop to analytics with duration,
 * position and errorCode, the field the error listener writes, then takes the dialog down.
 */
package com.dalvelio.launcher2.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;

/**
 * Activity that plays a listing's video
 */
public class VideoPlayerActivity extends YellFragmentActivity {

    private static final String logTag = VideoPlayerActivity.class.getName();

    public static final String BUNDLE_KEY_VIDEO_URL = "video_url";

    private ProgressDialog bufferingDialog;

    private VideoView videoView;

    private String videoUrl;

    private final Analytics analytics = YellApplication.getAnalytics();

    private ListingPointer listingPointer;

    private YMAListing listing;

    /**
     * The 'what' value of the last player error, or 0 until one occurs; onPause sends it to
     * analytics.
     */
    private int errorCode;

    @Override
    protected void onCreateAppInitialised(final Bundle savedInstanceState) {
        // Read with the same "listing_pointer" key that ViewDealActivity uses for its extra.
        listingPointer = getIntent().getParcelableExtra("listing_pointer");
        listing = listingPointer.getListing();
        // With no listing the activity finishes before the layout is set, so videoView stays null;
        // the listing checks in onPause and onResume depend on this.
        if (listing == null) {
            finish();
        } else {
            videoUrl = getIntent().getStringExtra(BUNDLE_KEY_VIDEO_URL);
            setContentView(R.layout.video_player);
            videoView = (VideoView) findViewById(R.id.video_view);
            errorCode = 0;
        }
    }

    @Override
    protected void onPause() {
        // videoView is only read when a listing exists, because videoView is only assigned in that
        // branch of onCreateAppInitialised.
        if (listing != null) {
            analytics.mediaStopped(videoUrl, listing, videoView.getDuration(),
                    videoView.getCurrentPosition(), errorCode);
        }
        // Taken down here so it is not left on a window that is going away; onResume shows it again.
        ViewUtils.dismissDialogs(bufferingDialog);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listing != null) {
            analytics.onMediaPlayed(videoUrl, listing);
        }

        try {

            final MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(videoUrl));

            // A new dialog is built only when none is showing, so a resume never stacks a second
            // one; onPause dismisses it, so each later resume builds a fresh one.
            if (bufferingDialog == null || !bufferingDialog.isShowing()) {
                bufferingDialog =
                        ProgressDialog.show(this, "",
                                getString(R.string.video_buffering), true);
                // Cancelling with the back key closes the whole player rather than leaving a blank
                // video screen.
                bufferingDialog.setCancelable(true);
                bufferingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        finish();
                    }
                });
            }

            // setVideoURI does not start playback by itself; playback begins only here, once the
            // stream is prepared and the buffering dialog is gone.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer mp) {
                    bufferingDialog.dismiss();
                    videoView.start();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    // Kept so the stop event sent from onPause carries the error that ended
                    // playback.
                    errorCode = what;
                    bufferingDialog.dismiss();

                    // The alert cannot be cancelled, so its only button, which finishes the
                    // activity, is the way out of a failed video.
                    final AlertDialog alertDialog =
                            new AlertDialog.Builder(VideoPlayerActivity.this)
                                    .setMessage(getString(R.string.video_error))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.video_error_dismiss),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog,
                                                        final int id) {
                                                    finish();
                                                }
                                            }).create();

                    alertDialog.show();

                    // Returning true marks the error as handled, so the player does not go on to
                    // report completion.
                    return true;
                }
            });

        } catch (final Exception e) {
            // Any failure while setting up playback removes the dialog and logs the error; the
            // activity stays open and nothing is shown to the user.
            ViewUtils.dismissDialogs(bufferingDialog);
            Logger.error(logTag, "Could not play video", e);
        }
    }

}
