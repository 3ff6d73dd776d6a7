/*
 * Hosts a NearbyFragment that searches through the SEARCH listing provider with empty what and
 * where values, under the nearby title. The fragment is created only on first launch and is looked
 * up again after recreation, so the field points at the fragment being shown.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.NearbyFragment;
import com.dalvelio.launcher2.fragment.SearchMapFragment;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.SearchCriteria;

public class NearbyActivity extends YellActivity implements SearchMapFragment.OnSearchCriteriaChangeListener {

	private NearbyFragment nearbyFragment;

	@Override
	public void onCreateAppInitialised(Bundle savedInstanceState) {

		inflateContent(R.layout.single_fragment_activity);

		if (savedInstanceState == null) {
			nearbyFragment = new NearbyFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable("provider_type", ListingProvider.Type.SEARCH);
			bundle.putParcelable("searchCriteria", (new SearchCriteria.Builder("", "")).build());
			nearbyFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, nearbyFragment).commit();
		} else {
			nearbyFragment = (NearbyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		}

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.actionbar_title_nearby);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered to the fragment first. The default handling runs only when its onBack
		// returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && nearbyFragment.onBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSearchCriteriaChanged(SearchCriteria criteria) {
	}

}
