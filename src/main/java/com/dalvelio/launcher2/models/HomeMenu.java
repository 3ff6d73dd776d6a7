/*
 * Lists the home-screen menu entries, each tying together four Android resource ids: an image, a
 * title string, a description string and a channel icon.
 */
package com.dalvelio.launcher2.models;

import com.dalvelio.launcher2.R;

public enum HomeMenu {
	NEARBY(R.drawable.home_nearby_img, R.string.home_nearby_title, R.string.home_nearby_desc, R.drawable.channel_nearby),
	EAT(R.drawable.home_eat_img, R.string.home_eat_title, R.string.home_eat_desc, R.drawable.channel_eat),
	HOTEL(R.drawable.home_hotel_img, R.string.home_hotel_title, R.string.home_hotel_desc, R.drawable.channel_hotel),
	TRANSPORT(R.drawable.home_transport_img, R.string.home_transport_title, R.string.home_transport_desc, R.drawable.channel_transport),
	WHITEPAGES(R.drawable.home_bl_img, R.string.home_white_pages_title, R.string.home_white_pages_desc, R.drawable.channel_bl);

	/**
	 * The constructor fills these in argument order, so every entry must list its ids as image,
	 * title, description, icon.
	 */
	private final int imageResId, titleResId, descResId, iconResId;

	private HomeMenu(final int imageResId, final int titleResId, final int descResId, final int iconResId) {
		this.imageResId = imageResId;
		this.titleResId = titleResId;
		this.descResId = descResId;
		this.iconResId = iconResId;
	}

	/**
	 * The getters return resource ids, not loaded drawables or text; callers resolve them through
	 * a Context or Resources.
	 */
	public int getImageId() { return imageResId; }

	public int getTitleId() { return titleResId; }

	public int getDescId() { return descResId; }

	public int getIconId() { return iconResId; }
}
