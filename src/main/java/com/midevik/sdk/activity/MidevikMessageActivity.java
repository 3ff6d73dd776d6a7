/*
 * Puts the text of the intent's "message" extra on a full-screen layout. When the intent also
 * carries a product and a beacon, under the keys MidevikFullScreenVideo defines, it stores one
 * open of that product at that beacon in BeaconActivityDao. closeActivity is the click handler
 * that closes the screen.
 */
package com.midevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.midevik.sdk.R;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.UtilsMidevik;

/**
 * Full screen text promotion: shows the extra "message" and tracks the open.
 */
public class MidevikMessageActivity extends Activity {

	private static final String MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.midevik_full_screen_message);

		((TextView) findViewById(R.id.msg_title)).setText(getIntent().getStringExtra(MESSAGE));

		Product product = (Product) getIntent().getSerializableExtra(MidevikFullScreenVideo.PRODUCT);
		Beacon beacon = getIntent().getParcelableExtra(MidevikFullScreenVideo.BEACON);
		// The open row needs both the full beacon ID and the product id, so if either extra is
		// missing nothing is recorded.
		if ( product != null && beacon != null )
			new BeaconActivityDao(this).saveBeaconOpenTrack(UtilsMidevik.getFullBeaconID(beacon), String.valueOf(product.getId()));
	}

	public void closeActivity(View v) {
		finish();
	}
}
