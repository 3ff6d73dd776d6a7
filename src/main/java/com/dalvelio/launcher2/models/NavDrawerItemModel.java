/*
 * Holds, unchanged after construction, what one navigation drawer entry needs: title and icon ids,
 * a type code, a visibility flag, and a callback that creates its badge bitmap when called.
 */
package com.dalvelio.launcher2.models;

import android.graphics.Bitmap;

public class NavDrawerItemModel {

	public static interface BadgeCreator {
		public Bitmap createBadge();
	}

	private final int titleId;
	private final int iconId;
	private final int type;
	private final BadgeCreator badgeCreator;
	private final boolean visible;

	public NavDrawerItemModel(int titleId, int iconId, int type, BadgeCreator badgeCreator, boolean visible) {
		this.titleId = titleId;
		this.iconId = iconId;
		this.type = type;
		this.badgeCreator = badgeCreator;
		this.visible = visible;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getType() {
		return type;
	}

	public BadgeCreator getBadgeCreator() {
		return badgeCreator;
	}

	public boolean getVisible() {
		return visible;
	}

}
