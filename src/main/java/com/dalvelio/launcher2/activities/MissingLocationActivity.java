/*
 * Hosts a ChangeLocationFragment built from the intent's searchCriteria and redirect_class extras,
 * filling the content area with no title bar. The fragment is added only on first creation, and
 * after recreation the fragment manager restores it.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.view.Window;

import com.dalvelio.launcher2.fragment.ChangeLocationFragment;
import com.dalvelio.launcher2.models.SearchCriteria;

public class MissingLocationActivity extends YellFragmentActivity {

	@Override
	public void onCreateAppInitialised(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (savedInstanceState == null) {
			ChangeLocationFragment locationFragment = ChangeLocationFragment.newMissingLocationInstance(
					(SearchCriteria) this.getIntent().getParcelableExtra("searchCriteria"), (Class<android.app.Activity>) this
							.getIntent().getSerializableExtra("redirect_class"));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, locationFragment).commit();
		}

	}

}
