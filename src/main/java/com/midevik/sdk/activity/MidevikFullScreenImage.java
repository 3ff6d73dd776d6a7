/*
 * Shows a product's promotional image full screen and lets the user save it to the device gallery.
 * onCreate reads the Product and Beacon extras, loads the image into the ImageView with Picasso,
 * wires the save button and records a beacon-open event when a beacon was passed. Closing goes
 * through closeActivity: the first call shows a yes/no save prompt, and a later call simply
 * finishes. onDestroy sends a NOTIFICATION_CLOSED broadcast whenever the activity is destroyed.
 */
package com.midevik.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.estimote.sdk.Beacon;
import com.midevik.sdk.R;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.UtilsMidevik;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class MidevikFullScreenImage extends Activity {

	public static final String BEACON = "beacon";
	public static final String PRODUCT = "product";
	private ImageView fullScreenImageView;
	/**
	 * Set once the save prompt has been shown and never reset, so the prompt appears at most once
	 * per activity instance.
	 */
	private Boolean saveDialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.midevik_full_screen_image);
		
		if ( getIntent() == null ) finish();
				
		Product product = (Product) getIntent().getSerializableExtra(PRODUCT);
		Beacon beacon = getIntent().getParcelableExtra(BEACON);		
		 
		// Without a product there is nothing to show, so the activity closes itself.
		if ( product != null ){
			this.fullScreenImageView = ((ImageView)findViewById(R.id.full_screen_image));
			Picasso.with(this).load(UtilsMidevik.formatImageUrl(product.getImageUrl())).into(fullScreenImageView);
		
			ImageView saveBtn = (ImageView)findViewById(R.id.save);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveImageToGallery();
				}
			});
			
			// The open event is recorded only when the intent also carried a beacon.
			if ( beacon != null )
				trackBeaconOpen(UtilsMidevik.getFullBeaconID(beacon),	String.valueOf(product.getId()));
		
		} else {
			finish();
		}		
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void trackBeaconOpen(String beaconId, String productId){
		BeaconActivityDao bad = new BeaconActivityDao(this);
		bad.saveBeaconOpenTrack(beaconId, String.valueOf(productId));
	}
	
	public void closeActivity(View v) {
		// If the dialog is dismissed without pressing a button, the flag is already true, so the
		// next close call finishes immediately.
		if ( !saveDialogShown ) showSavePrompt();
		else finish();		
	}
	
	@Override 
	protected void onDestroy() {
		// Sent on every destruction, whichever path closed the screen.
		Intent intent = new Intent();
		intent.setAction("com.midevik.sdk.activity.NOTIFICATION_CLOSED");
		sendBroadcast(intent);
		super.onDestroy();		
	}
	
	private void showSavePrompt() {
		saveDialogShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);          
		builder.setMessage("\u00c2\u00bfDesea guardar la promoci\u00c3\u00b3n en la galer\u00c3\u00ada de im\u00c3\u00a1genes?")
		       .setPositiveButton("Si", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Saves first and then finishes. A failed save only shows a toast, so the
		        	   // activity still closes.
		        	   saveImageToGallery();
		        	   finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();		        	   
		        	   finish();
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void saveImageToGallery() {
		try {
			Random gen = new Random();
			gen.setSeed(System.currentTimeMillis());
			// nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit number. For
			// example, 42 becomes "promo-100042.png". Different saves can still produce the same
			// name.
			String imageName = "promo-" + String.valueOf(gen.nextInt(900000) + 100000) + ".png";
			// If the image has not loaded yet, getDrawable can return null, which makes getBitmap
			// throw. A drawable that is not a BitmapDrawable throws ClassCastException. Both cases
			// land in the catch below.
			BitmapDrawable drawable = (BitmapDrawable) fullScreenImageView.getDrawable();
			// insertImage returns null when the insert fails. Throwing turns that into the same
			// toast path as any other error.
			if ( MediaStore.Images.Media.insertImage(getContentResolver(), drawable.getBitmap(), imageName, imageName) == null )
				throw new IllegalStateException("insertImage returned null");
		} catch ( Exception ex ) {
			Log.i("midevik-services", "MidevikFullScreenImage -- saveImageOnDevice" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "No se pudo guardar la imagen en la galer\u00eda", Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}
}
