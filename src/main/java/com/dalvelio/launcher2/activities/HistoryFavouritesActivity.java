/*
 * Shows saved listings as two pager tabs, Favourites and History. Each tab is a
 * HistoryFavouritesFragment for one ListingProvider.Type. The adapter records the live fragment
 * for each tab in a map, and every page change uses it to call clearCAB on both fragments. The
 * sort menu item opens a single-choice dialog that stores the chosen order in SettingsModel. The
 * pages are then refreshed through notifyDataSetChanged, which the adapter turns into a full
 * rebuild. Resuming logs the current tab and refreshes the pages again.
 */
package com.dalvelio.launcher2.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.HistoryFavouritesFragment;
import com.dalvelio.launcher2.models.HistoryFavouritesSortOrder;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.tracking.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Saved Listings activity.
 */
public class HistoryFavouritesActivity extends YellActivity {

	/**
	 * Kept as a field so the item click listener can dismiss it. A new dialog is built on each
	 * sort tap.
	 */
	private AlertDialog sortDialog;
	private ViewPager pager;
	private final Analytics analytics4 = YellApplication.getAnalytics();
	private HistoryFavouritesPagerAdapter adapter;
	/**
	 * Source of the saved sort that preselects a dialog item, and where a new choice is written.
	 */
	private final SettingsModel settingsModel = YellApplication.getSettingsModel();
	private TabLayout tabLayout;
	/**
	 * instantiateItem fills this with the latest fragment for each tab, and setupDrawer reads both
	 * entries.
	 */
	private final Map<FavouritesTab, HistoryFavouritesFragment> fragments = new HashMap<>();

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {

		inflateContent(R.layout.history_favourites);

		pager = (ViewPager) findViewById(R.id.history_favourites_pager);
		adapter = new HistoryFavouritesPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change, by swipe or tab tap, runs setupDrawer before logging.
				setupDrawer();
				// The position indexes FavouritesTab.values(). For example, position 1 is HISTORY.
				switch (FavouritesTab.values()[position]) {
					case HISTORY:
						YellApplication.getAnalytics().shortlistScreenOnClickHistory();
						break;
					case FAVOURITES:
						YellApplication.getAnalytics().shortlistScreenOnClickFavourites();
						break;
				}
			}
		});

		// Tabs are added in enum order, so FAVOURITES is both tab 0 and page 0.
		for (FavouritesTab tab : FavouritesTab.values()) {
			tabLayout.addTab(tabLayout.newTab().setText(tab.titleResId));
		}

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Declaration order is page order. listType selects which list each tab's fragment shows.
	 */
	enum FavouritesTab {
		FAVOURITES(ListingProvider.Type.FAVOURITES, R.string.tab_title_favourites),
		HISTORY(ListingProvider.Type.HISTORY, R.string.tab_title_history);

		private final ListingProvider.Type listType;
		private final int titleResId;

		FavouritesTab(final ListingProvider.Type listType, final int titleResId) {
			this.listType = listType;
			this.titleResId = titleResId;
		}
	}

	class HistoryFavouritesPagerAdapter extends FragmentPagerAdapter {
		public HistoryFavouritesPagerAdapter(final FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public Fragment getItem(final int index) {
			// FragmentPagerAdapter calls this only when the FragmentManager holds no fragment yet
			// for the position.
			FavouritesTab tab = FavouritesTab.values()[index];
			return HistoryFavouritesFragment.getInstance(tab.listType);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// The superclass returns either an existing fragment or a new one from getItem.
			// Recording it on every call keeps the map on the current instance, including after a
			// rebuild.
			Object item = super.instantiateItem(container, position);
			fragments.put(FavouritesTab.values()[position], (HistoryFavouritesFragment) item);
			return item;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged detach and instantiate each
			// page again, which refreshes its view and updates the map.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return FavouritesTab.values().length;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.saved_list_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result;
		switch (menuItem.getItemId()) {
			case R.id.menu_refine:
				analytics4.shortlistScreenOnClickSort();
				// The refine item opens the sort dialog built in configureToolbar.
				configureToolbar();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(menuItem);
				break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		analytics4.shortlistScreenShown();
		// The tab is looked up from the pager index, so this relies on the pager set up in
		// onCreateAppInitialised. On a first start the index is 0, which is FAVOURITES.
		FavouritesTab tab = FavouritesTab.values()[pager.getCurrentItem()];
		switch (tab) {
			case HISTORY:
				analytics4.shortlistScreenHistoryShown();
				break;
			case FAVOURITES:
				analytics4.shortlistScreenFavouritesShown();
				break;
		}

		// Pages are rebuilt on each resume so changes made elsewhere appear.
		adapter.notifyDataSetChanged();
	}

	private void configureToolbar() {
		sortDialog = new AlertDialog.Builder(HistoryFavouritesActivity.this)
				.setTitle(R.string.favourites_sort_popup_title)
				.setCancelable(true)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Cancel button logs the same event that onCancel logs for a back
						// press.
						analytics4.shortlistScreenOnClickSortCancelled();
					}
				})

				.setSingleChoiceItems(HistoryFavouritesSortOrder.getSortStringArray(HistoryFavouritesActivity.this), settingsModel.getSavedSort().toInt(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// The item index is mapped with fromInt, and the preselected item
								// comes from toInt. The order of getSortStringArray must match
								// both mappings.
								HistoryFavouritesSortOrder selectedSort = HistoryFavouritesSortOrder.fromInt(item);
								// Choosing the current sort again skips logging, saving and
								// refresh.
								if (selectedSort != settingsModel.getSavedSort()) {
									analytics4.shortlistScreenSortingCriteriaPressed(selectedSort);
									settingsModel.setSavedSort(selectedSort);
									adapter.notifyDataSetChanged();
								}
								// Single-choice items do not close the dialog themselves, so it is
								// dismissed here.
								sortDialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						analytics4.shortlistScreenOnClickSortCancelled();
					}
				}).create();

		sortDialog.show();
	}

	@Override
	protected SideMenuItem currentSideMenuItem() {
		return SideMenuItem.FAVOURITES;
	}

	/**
	 * Called on every page change. It calls clearCAB on the fragment of each tab, not just the one
	 * being left.
	 */
	private void setupDrawer() {
		// Both tab fragments must already have been instantiated by the adapter before this runs.
		fragments.get(FavouritesTab.FAVOURITES).clearCAB();
		fragments.get(FavouritesTab.HISTORY).clearCAB();
	}
}
