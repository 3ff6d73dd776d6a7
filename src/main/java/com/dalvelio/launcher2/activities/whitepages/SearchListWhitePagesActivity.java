/*
 * Shows a white pages search result list for criteria passed as a parcelable under
 * "searchCriteria" in the launching intent's extras. The criteria feed both a
 * SearchListWhitePagesFragment and a WhitePagesContext that provides the action bar title. The
 * current criteria are saved under the same key and read back on recreation. The fragment reports
 * later changes through onSearchCriteriaChanged, which updates the saved field and retitles the
 * bar. Without criteria, the activity opens HomeActivity and finishes.
 */
package com.dalvelio.launcher2.activities.whitepages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.YellActivity;
import com.dalvelio.launcher2.fragment.whitepages.SearchListWhitePagesFragment;
import com.dalvelio.launcher2.fragment.whitepages.WhitePagesContext;
import com.dalvelio.launcher2.models.whitepages.WPSearchCriteria;

/**
 * This is the android Activity for white pages listing.
 */
public class SearchListWhitePagesActivity extends YellActivity
		implements SearchListWhitePagesFragment.OnSearchCriteriaChangeListener {

	public static final String TAG = SearchListWhitePagesActivity.class.getName();

	private SearchListWhitePagesFragment listFragment;
    private WhitePagesContext whitePagesContext;
	private WPSearchCriteria searchCriteria;

	public static final String UPDATE_LOCATION_BUNDLE_KEY = "update_location";

	@Override
	protected void onCreateAppInitialised(final Bundle savedInstanceState) {
		inflateContent(R.layout.search_activity);

		final Intent intent = getIntent();
		searchCriteria = readSearchCriteria(intent);
		whitePagesContext = new WhitePagesContext(searchCriteria);

		if (searchCriteria == null) {
			Logger.error(TAG, "Search criteria was null");
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else {

			// On first creation a new fragment is added. On recreation the manager restores the
			// old fragment, and the criteria come from saved state because they may have changed
			// since launch.
			if (savedInstanceState == null) {
				final FragmentManager fragmentManager = getSupportFragmentManager();
				listFragment = SearchListWhitePagesFragment.newInstance(searchCriteria);
				fragmentManager.beginTransaction().add(R.id.fragment_layout, listFragment).commit();
			} else {
				searchCriteria = savedInstanceState.getParcelable("searchCriteria");
				whitePagesContext = new WhitePagesContext(searchCriteria);
				listFragment = (SearchListWhitePagesFragment) getSupportFragmentManager().findFragmentById(
						R.id.fragment_layout);
			}
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(whitePagesContext.getTitle());

			// The extra is read from the intent on every creation, including recreation. When it
			// is true, the criteria's where value becomes the fixed search location.
			final boolean updateLocation = intent.getBooleanExtra(UPDATE_LOCATION_BUNDLE_KEY, false);
			if (updateLocation) {
				YellApplication.getLocationModel().setFixedLocationForSearch(searchCriteria.getWhere());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the latest criteria, including any the fragment reported, so recreation restores
		// those rather than the launch criteria.
		outState.putParcelable("searchCriteria", searchCriteria);
	}

	private WPSearchCriteria readSearchCriteria(final Intent intent) {
		final Bundle extras = intent.getExtras();

		// Yields null when no parcelable is stored under the key, which leads to the HomeActivity
		// branch.
		return (WPSearchCriteria) extras.getParcelable("searchCriteria");
	}
	
	@Override
	public void onSearchCriteriaChanged(WPSearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
		// Only the title changes here, taken from the criteria's name. whitePagesContext keeps the
		// criteria it was built from until the next recreation.
		getSupportActionBar().setTitle(searchCriteria.getName());
	}
}
