// Stand-in for the YouTube Android Player API's YouTubePlayerView: plays nothing; initialize
// reports, on the main thread, a player that shows the cued video id as text and keeps the
// fullscreen state (hiding the system UI when its flag is set). An empty developer key fails.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;
    private Player player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!(context instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity which extends YouTubeBaseActivity as its context.");
        }
        ((YouTubeBaseActivity) context).addPlayerView(this);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The YouTube API also fails when the YouTube app is missing, disabled or too old;
                // here only a null or whitespace-only key fails.
                if (developerKey == null || developerKey.trim().length() == 0) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                boolean wasRestored = player != null;
                if (player == null) {
                    player = new Player();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, wasRestored);
            }
        });
    }

    void release() {
        player = null;
    }

    private final class Player implements YouTubePlayer {
        private boolean fullscreen;
        private int controlFlags;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void cueVideo(String videoId) {
            label.setText(videoId);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                // The API's player also forces landscape for FULLSCREEN_FLAG_CONTROL_ORIENTATION
                // and lays itself out full screen unless FULLSCREEN_FLAG_CUSTOM_LAYOUT is set;
                // this stub does neither.
                if ((controlFlags & FULLSCREEN_FLAG_CONTROL_SYSTEM_UI) != 0) {
                    setSystemUiVisibility(fullscreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
                }
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            controlFlags |= flag;
        }
    }
}
