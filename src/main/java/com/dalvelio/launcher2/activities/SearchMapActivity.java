/*
 * Shows search results on a SearchMapFragment, reading the criteria and provider type from the
 * saved state or, on first launch, from the intent extras. Unlike SearchListActivity, it keeps one
 * fragment and passes a newly typed query to it through newSearch. The fragment reports criteria
 * changes through onSearchCriteriaChanged, which retitles the action bar and picks the refine item
 * to show. Back presses go to the fragment first.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.SearchMapFragment;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.ui.SuggestionsSearchView;

public class SearchMapActivity extends YellActivity implements SearchMapFragment.OnSearchCriteriaChangeListener {

	private SearchMapFragment searchMapFragment;
	private SearchCriteria searchCriteria;
	private MenuItem refineMenuItem;
	private MenuItem refineHighlightMenuItem;
	private SuggestionsSearchView searchView;

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {
		inflateContent(R.layout.single_fragment_activity);
		Bundle bundle = null;
		// Saved state takes precedence over the intent, since it holds the criteria from any
		// search made on this screen.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = getIntent().getExtras();
		}
		// A missing searchCriteria key leaves the field null, and onCreateOptionsMenu then falls
		// back to the results-list title.
		searchCriteria = bundle.getParcelable("searchCriteria");
		if (savedInstanceState == null) {
			// provider_type is read only here, on first launch. After recreation the existing
			// fragment is reused.
			searchMapFragment = SearchMapFragment.newInstance((ListingProvider.Type) bundle.getSerializable("provider_type"),
					searchCriteria);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, searchMapFragment).commit();
		} else {
			searchMapFragment = (SearchMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_map_menu, menu);

		refineMenuItem = menu.findItem(R.id.menu_refine);
		refineHighlightMenuItem = menu.findItem(R.id.menu_refine_highlight);

		configureToolbar();

		getSupportActionBar().setDisplayShowTitleEnabled(true);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SuggestionsSearchView) MenuItemCompat.getActionView(searchMenuItem);
		if (searchCriteria != null && searchCriteria.isShowSearch()) {
			// Unlike the list screen, the search item shows whenever the criteria allow search,
			// whatever state the drawer is in.
			searchMenuItem.setVisible(true);
			searchView.setupSearchView(getLayoutInflater(), new SuggestionsSearchView.OnQuerySubmit() {

				@Override
				public void onQuerySubmit(String query) {
					YellApplication.getTypingSuggestionsModel().saveCustomTypingSuggestion(TypingSuggestionsModel.Type.WHAT, query);

					// The new criteria replace the field, so they are what gets saved with the
					// instance state.
					searchCriteria = (new SearchCriteria.Builder(query, YellApplication.getLocationModel().getFixedSearchLocation()))
							.build();
					YellApplication.getSearchModel().clearSearchResults();
					YellApplication.getRefineFilterProvider().clearAppliedFilters();
					// The view is collapsed and unfocused before the search runs, then given the
					// query text back.
					searchView.onActionViewCollapsed();
					searchView.clearFocus();
					searchMapFragment.newSearch(searchCriteria);
					searchView.setQuery(searchCriteria.getWhat(), false);
				}
			});
			getSupportActionBar().setTitle(searchCriteria.getWhat());
			searchView.setQuery(searchCriteria.getWhat(), false);
		} else {
			searchMenuItem.setVisible(false);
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
		// Both items are null until the menu is created. Plain refine shows without filters and
		// highlighted refine with them. Both are hidden at the current location.
		if (refineMenuItem != null && refineHighlightMenuItem != null) {
			refineMenuItem.setVisible(!hasFilters && !YellApplication.getLocationModel().isCurrentLocation());
			refineHighlightMenuItem.setVisible(hasFilters && !YellApplication.getLocationModel().isCurrentLocation());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("searchCriteria", searchCriteria);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment may consume back itself. The default handling runs only when its onBack
		// returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && searchMapFragment.onBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSearchCriteriaChanged(SearchCriteria criteria) {
		searchCriteria = criteria;
		getSupportActionBar().setTitle(criteria.getWhat());
		configureToolbar();
	}
}
