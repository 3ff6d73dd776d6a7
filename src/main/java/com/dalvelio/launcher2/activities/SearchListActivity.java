/*
 * Shows search results in a SearchListFragment for criteria taken from a deep link URI or the
 * intent extras, and sends the user home when neither supplies any. A new intent, or a query typed
 * into the action bar search view, builds fresh criteria and swaps in a new fragment through
 * updateSearch. The fragment reports criteria changes through onSearchCriteriaChanged, which
 * retitles the action bar and sets which refine item shows. The criteria are saved with the
 * instance state and take precedence over the intent on recreation.
 */
package com.dalvelio.launcher2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.SearchListFragment;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.ui.SuggestionsSearchView;
import com.dalvelio.launcher2.util.DeepLinkingUriUtils;

public class SearchListActivity extends YellActivity implements SearchListFragment.OnSearchCriteriaChangeListener {

	public static final String TAG = SearchListActivity.class.getName();
	/**
	 * When this boolean extra is true, the search's where value becomes the fixed search location.
	 */
	public static final String UPDATE_LOCATION_BUNDLE_KEY = "update_location";

	private SearchCriteria searchCriteria;

	private SuggestionsSearchView searchView;
	private SearchListFragment searchListFragment;
	private MenuItem refineMenuItem;
	private MenuItem refineHighlightMenuItem;

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {
		inflateContent(R.layout.search_activity);
		Intent intent = getIntent();
		searchCriteria = searchCriteriaFromIntent(intent);
		// Without criteria there is nothing to show, so the home screen replaces this one.
		if (searchCriteria == null) {
			Logger.error(TAG, "Search criteria was null");
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else {

			if (savedInstanceState == null) {
				searchListFragment = SearchListFragment.newInstance(searchCriteria);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, searchListFragment).commit();
			} else {
				// After recreation the saved criteria replace the intent's, which may be older
				// than a search made on this screen.
				searchCriteria = savedInstanceState.getParcelable("searchCriteria");
				searchListFragment = (SearchListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
			}
			if (intent.getBooleanExtra(UPDATE_LOCATION_BUNDLE_KEY, false)) {
				YellApplication.getLocationModel().setFixedLocationForSearch(searchCriteria.getWhere());
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("searchCriteria", searchCriteria);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		searchCriteria = searchCriteriaFromIntent(intent);
		if (searchCriteria == null) {
			Logger.error(TAG, "Search criteria was null");
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else {
			updateSearch(searchCriteria);
			if (intent.getBooleanExtra(UPDATE_LOCATION_BUNDLE_KEY, false)) {
				YellApplication.getLocationModel().setFixedLocationForSearch(searchCriteria.getWhere());
			}
		}
	}

	/**
	 * A valid search URI takes precedence over the extras. With neither, null is returned and the
	 * callers send the user home.
	 */
	private SearchCriteria searchCriteriaFromIntent(Intent intent) {
		if (DeepLinkingUriUtils.isValidSearchUri(intent.getData())) {
			return DeepLinkingUriUtils.searchCriteriaFromUri(intent.getData());
		} else if (intent.getExtras() != null) {
			return intent.getExtras().getParcelable("searchCriteria");
		} else {
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_list_menu, menu);

		refineMenuItem = menu.findItem(R.id.menu_refine);
		refineHighlightMenuItem = menu.findItem(R.id.menu_refine_highlight);

		configureToolbar();

		getSupportActionBar().setDisplayShowTitleEnabled(true);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SuggestionsSearchView) MenuItemCompat.getActionView(searchMenuItem);
		if (searchCriteria != null && searchCriteria.isShowSearch()) {
			// The search item shows only when the criteria allow search and the navigation drawer
			// is closed.
			searchMenuItem.setVisible(!isNavDrawerOpen());
			searchView.setupSearchView(getLayoutInflater(), new SuggestionsSearchView.OnQuerySubmit() {

				@Override
				public void onQuerySubmit(String query) {
					// A submitted query is saved as a typing suggestion and searched at the fixed
					// search location. Stale results and applied filters are cleared before the
					// fragment is swapped.
					YellApplication.getTypingSuggestionsModel().saveCustomTypingSuggestion(TypingSuggestionsModel.Type.WHAT, query);

					SearchCriteria criteria = (new SearchCriteria.Builder(query, YellApplication.getLocationModel()
							.getFixedSearchLocation())).build();
					YellApplication.getSearchModel().clearSearchResults();
					YellApplication.getRefineFilterProvider().clearAppliedFilters();
					updateSearch(criteria);
				}
			});
			getSupportActionBar().setTitle(searchCriteria.getWhat());
			searchView.setQuery(searchCriteria.getWhat(), false);
		} else {
			searchMenuItem.setVisible(false);
			// Falls back to the generic results title when there are no criteria or their display
			// value is blank.
			getSupportActionBar().setTitle(
					searchCriteria != null && StringUtils.isNotBlank(searchCriteria.getWhatDisplay()) ? searchCriteria.getWhatDisplay()
							: getString(R.string.actionbar_title_resultslist));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.action_search:
			// Selecting the item expands the search view.
			searchView.setIconified(false);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private boolean hasActiveFilters(SearchCriteria critera) {
		return critera != null
				&& (CollectionUtils.isNotEmpty(critera.getCategoryFilters()) || CollectionUtils.isNotEmpty(critera.getContentFilters()));
	}

	private void configureToolbar() {
		boolean hasFilters = hasActiveFilters(searchCriteria);
		setRefineItemsVisible(hasFilters);
	}

	private void setRefineItemsVisible(boolean hasFilters) {
		// Both menu items are null until the options menu is created, and onSearchCriteriaChanged
		// may run before that. The plain refine item shows when there are no filters and the
		// highlighted one when there are filters. Both are hidden while the current location is in
		// use.
		if (refineMenuItem != null && refineHighlightMenuItem != null) {
			refineMenuItem.setVisible(!hasFilters && !YellApplication.getLocationModel().isCurrentLocation());
			refineHighlightMenuItem.setVisible(hasFilters && !YellApplication.getLocationModel().isCurrentLocation());
		}
	}

	@Override
	public void onSearchCriteriaChanged(SearchCriteria criteria) {
		searchCriteria = criteria;
		getSupportActionBar().setTitle(criteria.getWhat());
		configureToolbar();
	}

	public void updateSearch(SearchCriteria criteria) {
		searchCriteria = criteria;
		// The old fragment is removed and a new one built for the criteria is added, in two
		// commits. The list therefore restarts from the new criteria instead of updating in place.
		getSupportFragmentManager().beginTransaction().remove(searchListFragment).commit();
		searchListFragment = SearchListFragment.newInstance(searchCriteria);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, searchListFragment).commit();
	}
}
