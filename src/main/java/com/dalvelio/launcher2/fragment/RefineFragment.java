/*
 * Builds the refine screen for the current search: a list of applied category filters, a
 * relevance/distance sort toggle and the category filters available in the results, all taken from
 * the search response's meta. onCreate closes the activity when there is no search response, and
 * onCreateView then builds a RefineAdapter from the meta. The adapter fills a flat list of typed
 * rows once, in its constructor, and hands each row's view to one of three delegate adapters
 * chosen by row type. Tapping a filter row builds a new category list and returns it to the
 * activity as an OK result. Sort taps only store the chosen ordering in the settings model and
 * leave the screen open.
 */
package com.dalvelio.launcher2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.RefineFilterProvider;
import com.dalvelio.launcher2.models.SearchModel;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMAContentFilter;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RefineFragment extends YellFragment {

	/**
	 * Keys of the result intent's extras: the category list to apply and the search ordering.
	 */
	public static final String BUNDLE_ID_CATEGORY_FILTER = "category_filter";
	public static final String BUNDLE_ID_SEARCH_ORDERING = "search_ordering";

	private ListView refineList;

	/**
	 * Shared models taken from the application when the fragment is constructed.
	 */
	private final RefineFilterProvider refineFilterProvider = YellApplication.getRefineFilterProvider();
	private final Analytics analytics = YellApplication.getAnalytics();
	private final SettingsModel settingsModel = YellApplication.getSettingsModel();
	private final SearchModel searchModel = YellApplication.getSearchModel();

	public static RefineFragment newInstance() {
		return new RefineFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a search response there is nothing to refine, so the hosting activity is closed
		// at once.
		if (searchModel.getSearchResponse() == null) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refine_layout, container, false);

		refineList = (ListView) view.findViewById(R.id.refine_list);
		YMASearchResponse searchResponse = searchModel.getSearchResponse();

		// Guards the case where onCreate already called finish but the view is still created; the
		// list then stays without an adapter.
		if (searchResponse != null) {
			YMASearchMeta meta = searchResponse.getMeta();
			refineList.setAdapter(new RefineAdapter(meta));
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		analytics.refineScreenShown();
	}

	/**
	 * Logs the apply event, persists the chosen facets, and only then sets RESULT_OK with both
	 * extras and closes the activity, so the caller reads the new filters from the intent.
	 * contentFiltersToApply is not read here, and analytics always gets null for content filters.
	 */
	private void finish(List<YMAContentFilter> contentFiltersToApply, List<YMACategory> categoryFiltersToApply,
			SearchOrdering searchOrdering) {

		analytics.refineScreenOnClickApply(
				searchOrdering,
				categoryFiltersToApply,
				null, //no content filters
				getActivity().getApplicationContext()
		);

		Intent intent = new Intent();
		// The list is passed as a Serializable extra, so its runtime class must be serializable;
		// the click handler always passes an ArrayList.
		intent.putExtra(BUNDLE_ID_CATEGORY_FILTER, (Serializable) categoryFiltersToApply);
		intent.putExtra(BUNDLE_ID_SEARCH_ORDERING, searchOrdering);

		refineFilterProvider.saveFacets(categoryFiltersToApply);

		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * typeId values 0 to 2 are returned by getItemViewType, and BaseAdapter requires view types to
	 * lie in [0, getViewTypeCount()), which is 3.
	 */
	enum RowType {
		TITLE(0),
		SORT(1),
		ROW(2);

		private int typeId;

		RowType(int typeId) {
			this.typeId = typeId;
		}

		public int getTypeId() {
			return typeId;
		}
	}

	static class ViewHolderSort {
		TextView relevanceButton;
		TextView distanceButton;
	}

	static class ViewHolderRow {
		TextView textViewRow;
		View separator;
		View selected;
	}

	static class ViewHolderTitle {
		TextView textViewTitle;
		View separator;
	}

	/**
	 * Which sort button is highlighted; DISTANCE maps to SearchOrdering.PROXIMITY.
	 */
	enum SelectedButton {
		RELEVANCE,
		DISTANCE
	}

	/**
	 * Builds the view for one row kind; RefineAdapter keeps one instance per RowType.
	 */
	public interface DelegateAdapter {
		View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
	}

	/**
	 * Rows are built once in the constructor and are not rebuilt later; only a row's selected flag
	 * and the sort choice change afterwards.
	 */
	class RefineAdapter extends BaseAdapter {

		private static final int TYPE_COUNT = 3;

		private final List<RefineListItem> listItems = new ArrayList<RefineListItem>();

		private SelectedButton selectedButton;

		private final LongSparseArray<DelegateAdapter> delegateAdapterSparseArray;

		private final List<SearchOrdering> availableOrderings;
		private final SearchOrdering appliedOrdering;
		/**
		 * Not copied, so it shares the list held by the meta.
		 */
		private final List<YMACategory> availableCategoryFilters; // filters according to search results
		private final List<YMACategory> appliedCategoryFilters; // filters that are currently applied

		public RefineAdapter(YMASearchMeta meta) {
			availableOrderings = new ArrayList<SearchOrdering>(meta.getAvailableOrderings());
			appliedOrdering = meta.getAppliedOrdering();
			availableCategoryFilters = meta.getCategoryFilters();
			appliedCategoryFilters = refineFilterProvider.getAppliedFilters();

			// Calls run inside out, so sections appear in the order applied filters, sort toggle,
			// available filters. Each init method returns whether its source list was empty, and
			// the next one gets that as previousListEmpty to decide whether its title row shows a
			// separator. The delegates are created last, after every row exists.
			initCategoryFilters(initOrderings(initAppliedCategoryFilters(true)));
			delegateAdapterSparseArray = initDelegates();
		}

		/**
		 * Adds a title row and the sort row only when there is more than one ordering. Any applied
		 * ordering other than RELEVANCE highlights the distance button. The return value is
		 * whether availableOrderings is empty, not whether rows were added.
		 */
		private boolean initOrderings(boolean previousListEmpty) {
			if (availableOrderings.size() > 1) {
				listItems.add(new RefineListItem(getString(R.string.applied_filters), RowType.TITLE, !previousListEmpty));
				listItems.add(new RefineListItem("", RowType.SORT, false));

				selectedButton = appliedOrdering == SearchOrdering.RELEVANCE ? SelectedButton.RELEVANCE
						: SelectedButton.DISTANCE;
			}
			return availableOrderings.isEmpty();
		}

		/**
		 * Adds one titled section each for the activity, market and brand facets, in that order; a
		 * facet with no matching filters gets no title.
		 */
		private boolean initCategoryFilters(boolean previousListEmpty) {
			if (!availableCategoryFilters.isEmpty()) {
				initCategoryFiltersByType(YMACategory.Facet.ACTIVITY.toString(), R.string.refine_filter_by_activity, previousListEmpty);
				initCategoryFiltersByType(YMACategory.Facet.MARKET.toString(), R.string.refine_filter_by_locality, previousListEmpty);
				initCategoryFiltersByType(YMACategory.Facet.BRAND.toString(), R.string.refine_filter_by_brand, previousListEmpty);
			}
			return availableCategoryFilters.isEmpty();
		}

		/**
		 * Adds one row per facet in getAllFacetsToShow, marked selected so that a tap removes it.
		 * Every row but the last shows a separator.
		 */
		private boolean initAppliedCategoryFilters(boolean previousListEmpty) {
			if (!appliedCategoryFilters.isEmpty()) {
				listItems.add(new RefineListItem(getResources().getString(R.string.applied_filters), RowType.TITLE, !previousListEmpty));
				List<YMACategory> allFacetsToShow = getAllFacetsToShow();
				int i = 0;
				for (YMACategory item : allFacetsToShow) {
					boolean showSeparator = i != (allFacetsToShow.size() - 1);
					listItems.add(new RefineListItem(item, item.getDisplayName(), RowType.ROW, showSeparator, true));
					i++;
				}
			}
			return appliedCategoryFilters.isEmpty();
		}

		/**
		 * Returns at most three categories, one per facet in the order activity, market, brand.
		 */
		private List<YMACategory> getAllFacetsToShow() {
			List<YMACategory> result = new ArrayList<YMACategory>();
			List<YMACategory> activities = getfilters(YMACategory.Facet.ACTIVITY.toString(), appliedCategoryFilters);
			getCategoryFiltersToShow(activities, result);

			List<YMACategory> markets = getfilters(YMACategory.Facet.MARKET.toString(), appliedCategoryFilters);
			getCategoryFiltersToShow(markets, result);

			List<YMACategory> brands = getfilters(YMACategory.Facet.BRAND.toString(),
					appliedCategoryFilters);
			getCategoryFiltersToShow(brands, result);

			return result;
		}

		/**
		 * Adds only the last filter of the given list. For example, with three activity filters
		 * the index is 2, and with one it is 0; both branches pick the last element, and an empty
		 * list adds nothing.
		 */
		private void getCategoryFiltersToShow(List<YMACategory> filters, List<YMACategory> categoryFiltersToSearch) {
			if (filters.size() > 0) {
				categoryFiltersToSearch.add(filters.get(filters.size() > 1 ? filters.size() - 1 : 0));
			}
		}

		private void initCategoryFiltersByType(String categoryFilterType, int stringId, boolean previousListEmpty) {
			List<YMACategory> filters = getfilters(categoryFilterType, availableCategoryFilters);
			if (!filters.isEmpty()) {
				// The title gets a separator once any earlier section or row exists, so only the
				// very first title on the screen can lack one.
				listItems.add(new RefineListItem(getResources().getString(stringId), RowType.TITLE, !previousListEmpty || !listItems.isEmpty()));
				fillCategory(filters);
			}
		}

		/**
		 * Compares the type string against each category's type; calling equals on the type also
		 * copes with a null category type, and order is kept.
		 */
		private List<YMACategory> getfilters(String type, List<YMACategory> categoryFilters) {
			List<YMACategory> result = new ArrayList<YMACategory>();
			for (YMACategory category : categoryFilters) {
				if (type.equals(category.getType())) {
					result.add(category);
				}
			}
			return result;
		}

		/**
		 * Rows from available filters start unselected, so a tap adds that category.
		 */
		private void fillCategory(List<YMACategory> categoryFilters) {
			int i = 0;
			for (YMACategory item : categoryFilters) {
				boolean showSeparator = i != (categoryFilters.size() - 1);
				listItems.add(new RefineListItem(item, item.getDisplayName(), RowType.ROW, showSeparator, false));
				i++;
			}
		}

		/**
		 * Keyed by typeId so that getView can look up the delegate straight from getItemViewType.
		 */
		private LongSparseArray<DelegateAdapter> initDelegates() {
			LongSparseArray<DelegateAdapter> delegateAdapterLongSparseArray = new LongSparseArray<DelegateAdapter>();
			delegateAdapterLongSparseArray.put(RowType.TITLE.typeId, new TitleDelegateAdapter());
			delegateAdapterLongSparseArray.put(RowType.SORT.typeId, new SortDelegateAdapter());
			delegateAdapterLongSparseArray.put(RowType.ROW.typeId, new RowDelegateAdapter());
			return delegateAdapterLongSparseArray;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only ROW items respond to list clicks; titles and the sort row are inert.
		 */
		@Override
		public boolean isEnabled(int position) {
			return !listItems.get(position).getType().equals(RowType.TITLE) &&
					!listItems.get(position).getType().equals(RowType.SORT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// ListView recycles convertView only among rows of the same view type, so each
			// delegate receives a view of its own layout or null.
			return delegateAdapterSparseArray.get(getItemViewType(position)).getView(position, convertView, parent, layoutInflater);
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return ((RefineListItem) getItem(position)).getType().getTypeId();
		}

		public class TitleDelegateAdapter implements DelegateAdapter {

			@Override
			public View getView(int position, View convertView, ViewGroup parent, LayoutInflater layoutInflater) {
				// Standard holder pattern: a new view is inflated and tagged with its holder, and
				// a recycled view reuses the tag.
				ViewHolderTitle viewHolder;
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.refine_title_item, parent, false);

					viewHolder = new ViewHolderTitle();
					viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.refine_title);
					viewHolder.separator = convertView.findViewById(R.id.refine_title_separator);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolderTitle) convertView.getTag();
				}

				RefineListItem refineListItem = listItems.get(position);
				if (refineListItem != null) {
					if (viewHolder.textViewTitle != null) {
						viewHolder.textViewTitle.setText(refineListItem.getText());
					}
					ViewUtils.setVisibility(refineListItem.showSeparator ? View.VISIBLE : View.GONE, viewHolder.separator);
				}

				return convertView;
			}
		}

		public class RowDelegateAdapter implements DelegateAdapter {

			@Override
			public View getView(int position, View convertView, ViewGroup parent, LayoutInflater layoutInflater) {
				ViewHolderRow viewHolder;
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.refine_list_item, parent, false);

					viewHolder = new ViewHolderRow();
					viewHolder.textViewRow = (TextView) convertView.findViewById(R.id.refine_item_text);
					viewHolder.separator = (View) convertView.findViewById(R.id.refine_item_separator);
					viewHolder.selected = (View) convertView.findViewById(R.id.refine_item_selected);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolderRow) convertView.getTag();
				}

				// Final so the click listener below can capture the row item.
				final RefineListItem refineListItem = listItems.get(position);
				if (refineListItem != null) {
					if (viewHolder.textViewRow != null) {
						viewHolder.textViewRow.setText(refineListItem.getText());
						viewHolder.textViewRow.setTypeface(YellApplication.getApplication().getTypeface(0));
					}
					ViewUtils.setVisibility(refineListItem.showSeparator ? View.VISIBLE : View.GONE, viewHolder.separator);
					ViewUtils.setVisibility(refineListItem.selected ? View.VISIBLE : View.GONE, viewHolder.selected);

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Works on a copy, so appliedCategoryFilters itself is left unchanged.
							// A selected row removes its category from the copy, using equals on
							// the category, and an unselected row adds it. The result is then
							// returned together with the ordering from the meta.
							List<YMACategory> categoriesToApply = new ArrayList<YMACategory>(appliedCategoryFilters);

							Object object = refineListItem.getObject();
							if (object instanceof YMACategory) {
								if (refineListItem.selected) {
									categoriesToApply.remove(object);
								} else {
									categoriesToApply.add((YMACategory) object);
								}
							}
							// The flag is toggled here even though finish then closes the screen.
							refineListItem.selected = !refineListItem.selected;
							finish(null, categoriesToApply, appliedOrdering);
						}
					});
				}
				return convertView;
			}

		}

		/**
		 * holderSort keeps the holder of the most recently bound sort view; the style and
		 * selection helpers act on it. The sort row exists only when initOrderings has set
		 * selectedButton, so selectedButton is never null here.
		 */
		public class SortDelegateAdapter implements DelegateAdapter {

			private ViewHolderSort holderSort;

			@Override
			public View getView(int position, View convertView, ViewGroup parent, LayoutInflater layoutInflater) {
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.refine_sort_item, parent, false);

					holderSort = new ViewHolderSort();
					holderSort.relevanceButton = (TextView) convertView.findViewById(R.id.refine_relevance_button);
					holderSort.distanceButton = (TextView) convertView.findViewById(R.id.refine_distance_button);

					convertView.setTag(holderSort);
				} else {
					holderSort = (ViewHolderSort) convertView.getTag();
				}

				final RefineListItem refineListItem = listItems.get(position);

				// Applies the current highlight to the bound view; the following selectButton call
				// with the same value does nothing, because selectButton returns early when the
				// button is unchanged.
				changeButtonsSelectedStyle();
				selectButton(selectedButton);

				if (refineListItem != null) {
					if (holderSort.relevanceButton != null) {
						holderSort.relevanceButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectButton(SelectedButton.RELEVANCE);
							}
						});
					}

					if (holderSort.distanceButton != null) {
						holderSort.distanceButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectButton(SelectedButton.DISTANCE);
							}
						});
					}
				}

				return convertView;
			}

			/**
			 * Tapping the button that is already selected is a no-op. Otherwise it restyles both
			 * buttons, logs the sort event and stores the ordering in the settings model. It does
			 * not call finish.
			 */
			private void selectButton(SelectedButton button) {
				if (!selectedButton.equals(button)) {
					selectedButton = button;
					changeButtonsSelectedStyle();

					SearchOrdering ordering = selectedButton.equals(SelectedButton.DISTANCE) ? SearchOrdering.PROXIMITY : SearchOrdering.RELEVANCE;
					analytics.refineScreenOnClickSort(ordering);
					settingsModel.setSearchOrdering(ordering);
				}
			}

			private void changeButtonsSelectedStyle() {
				setButtonStyle(holderSort.distanceButton, selectedButton.equals(SelectedButton.DISTANCE));
				setButtonStyle(holderSort.relevanceButton, !selectedButton.equals(SelectedButton.DISTANCE));
			}

			/**
			 * Picks the background drawable and text colour from the selected flag; both buttons
			 * are always set, one as selected and one not.
			 */
			private void setButtonStyle(TextView button, boolean selected) {
				button.setBackgroundResource(selected ? R.drawable.refine_background_normal : R.drawable.refine_background_selected);
				button.setTextColor(getResources().getColor(selected ? R.color.light_blue_selected : R.color.yell_blue));
			}
		}

		/**
		 * One list row. Title and sort rows leave object null and selected false.
		 */
		class RefineListItem {

			private final String text;
			private final RowType type;
			private final boolean showSeparator;
			private final Object object;
			private boolean selected;

			public RefineListItem(String text, RowType type, boolean showSeparator) {
				this.object = null;
				this.text = text;
				this.type = type;
				this.showSeparator = showSeparator;
			}

			public RefineListItem(Object object, String text, RowType type, boolean showSeparator, boolean selected) {
				this.object = object;
				this.text = text;
				this.type = type;
				this.showSeparator = showSeparator;
				this.selected = selected;
			}

			public RowType getType() {
				return type;
			}

			public String getText() {
				return text;
			}

			/**
			 * Filter rows return their category; every other row returns its text instead.
			 */
			public Object getObject() {
				return type.equals(RowType.ROW) ? object : text;
			}
		}
	}
}
