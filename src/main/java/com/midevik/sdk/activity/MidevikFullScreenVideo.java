/*
 * Plays a product's YouTube video and keeps full-screen mode and screen orientation in step.
 * onCreate reads the Product and Beacon extras and the system auto-rotate setting, records a
 * beacon-open event and starts asynchronous player initialization. onInitializationSuccess stores
 * the player, picks full-screen control flags based on auto-rotate and cues the product's video.
 * From then on, rotating the device toggles full screen in onConfigurationChanged, and entering or
 * leaving full screen locks the matching orientation in onFullscreen. onDestroy sends a
 * NOTIFICATION_CLOSED broadcast.
 */
package com.midevik.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.estimote.sdk.Beacon;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.midevik.sdk.R;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.UtilsMidevik;

public class MidevikFullScreenVideo extends YouTubeBaseActivity implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {
	
	public static final String BEACON = "beacon";
	public static final String PRODUCT = "product";
		
	/**
	 * Devices below Gingerbread get the fixed portrait and landscape constants. Newer ones get the
	 * sensor variants, which also allow the upside-down form of each orientation.
	 */
	private final static int portraitOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;      

	private final static int landscapeOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	
	/**
	 * Kept as a field because onInitializationSuccess needs it later, after onCreate has returned.
	 */
	private Product product;
	private YouTubePlayer youTubePlayer = null;
	private boolean autoRotateEnabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.midevik_full_screen_video);
		
		if ( getIntent() == null ) finish();
		
		product = (Product) getIntent().getSerializableExtra(PRODUCT);
		Beacon beacon = getIntent().getParcelableExtra(BEACON);		
		// ACCELEROMETER_ROTATION is 1 when the user has auto-rotate on. The default of 0 treats a
		// missing setting as off.
		autoRotateEnabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;  
	
		if ( product != null ){
			trackBeaconOpen(UtilsMidevik.getFullBeaconID(beacon),	String.valueOf(product.getId()));
			findAndInitViews();
		} else {
			finish();
		}		
	}
		
	protected void findAndInitViews() {
		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// initialize returns at once, and the result arrives through one of the two listener
		// callbacks on this activity.
		youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);	
	}
	
	/**
	 * On failure no player is stored, so youTubePlayer stays null and the configuration handler
	 * below does nothing.
	 */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Stored so that onConfigurationChanged can switch full screen later.
		this.youTubePlayer = player;
		player.setOnFullscreenListener(this);
		
		// Only with auto-rotate on is ALWAYS_FULLSCREEN_IN_LANDSCAPE added, so turning the device
		// to landscape enters full screen automatically. CUSTOM_LAYOUT leaves the non-full-screen
		// layout to this activity.
		if ( autoRotateEnabled ) player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
				| YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
				| YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE
				| YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		else player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
				| YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
				| YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		
		// cueVideo loads the video without starting playback. A restored player keeps its own
		// state, so it is not cued again.
		if (!wasRestored) player.cueVideo(product.getVideoFullScreenUrl()); 
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Landscape forces full screen and portrait leaves it. Any other orientation value changes
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && youTubePlayer != null) {
        	youTubePlayer.setFullscreen(true);      
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && youTubePlayer != null) {
        	youTubePlayer.setFullscreen(false);      
        } 
    }
	
	@Override
	public void onFullscreen(boolean isFullscreen) {
		// setFullscreen above triggers this callback, which then pins the orientation that matches
		// the new mode.
		if ( isFullscreen ) setRequestedOrientation(landscapeOrientation);
		else setRequestedOrientation(portraitOrientation);
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void trackBeaconOpen(String beaconId, String productId){
		BeaconActivityDao bad = new BeaconActivityDao(this);
		bad.saveBeaconOpenTrack(beaconId, String.valueOf(productId));
	}
	
	/**
	 * Finishes straight away, with no save prompt as the image screen has.
	 */
	public void closeActivity(View v) {
		finish();		
	}
	
	@Override 
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.setAction("com.midevik.sdk.activity.NOTIFICATION_CLOSED");
		sendBroadcast(intent);
		super.onDestroy();		
	}    
}
