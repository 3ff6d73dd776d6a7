/*
 * Plain holder of public references to a listing row's views, with no constructor logic or
 * behaviour; whoever inflates the row fills the fields, and later binds read them directly.
 */
package com.dalvelio.launcher2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class YMAListingViewHolder {
	public ImageView resultsNumberImageView;
	public ImageView favouritesImageView;
	public TextView businessNameTextView;
	public TextView dealsLabel;
	public TextView businessFreeTextTextView;
	public TextView businessAddressTextView;
	public TextView businessCategoryTextView;
	public TextView businessPostcodeTextView;
	public ImageView walkingDistanceImageView;
	public TextView distanceTextView;
	public Button telephoneButton;
	public View routeButton;
	public CompassView compassView;
	public View sponsoredView;
	public Button deleteButton;
	public TextView reviewsCount;
}
