package com.dalvelio.launcher2.activities;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.TeamFragment;
import com.dalvelio.launcher2.util.AppUtils;

/**
 * Information about the team
 */
public class TeamActivity extends YellActivity {

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {
		inflateContent(R.layout.single_fragment_activity);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new TeamFragment()).commit();

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.actionbar_title_team_hibu);

	}

	/**
	 * gets the height in pixels of the header image view: the screen height without the status bar
	 */
	public int getImageHeight() {
		// The full height without the status bar, unlike the home screen, which also subtracts the
		// closed shortcuts strip.
		return AppUtils.getScreenHeightWithoutStatusbar();
	}

}
