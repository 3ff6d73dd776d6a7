/*
 * Shows a SettingsFragment under the settings title and marks Settings in the side menu. The
 * fragment is replaced on every creation, and onCreateOptionsMenu inflates nothing, so the action
 * bar carries no menu items.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.view.Menu;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.SettingsFragment;

public class SettingsActivity extends YellActivity {

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {
		inflateContent(R.layout.single_fragment_activity);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new SettingsFragment()).commit();

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.actionbar_title_settings);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected SideMenuItem currentSideMenuItem() {
		return SideMenuItem.SETTINGS;
	}

}
