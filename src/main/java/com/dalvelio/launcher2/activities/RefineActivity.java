/*
 * Shows a RefineFragment under the refine title. RESULT_FIRST_USER and the launching intent are
 * set as the result up front, so the caller receives them when this screen finishes unless they
 * are changed later. The fragment is added only on first creation.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.RefineFragment;

public class RefineActivity extends YellActivity {

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {
		inflateContent(R.layout.single_fragment_activity);

		setResult(RESULT_FIRST_USER, getIntent());

		if (savedInstanceState == null) {
			RefineFragment refineFragment = RefineFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, refineFragment).commit();
		}

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.actionbar_title_refine));
	}
}
