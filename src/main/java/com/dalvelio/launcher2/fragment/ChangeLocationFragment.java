/*
 * Lets the user pick the search location in three ways: the device's current location, a
 * previously used location from a list, or a new location typed into an autocomplete field whose
 * dropdown is filled asynchronously by a suggestions provider. Each choice updates the shared
 * location model, logs an analytics event, starts a search in the redirect activity when one was
 * supplied through the arguments, and then finishes the host activity. The location model's update
 * listener is registered in onResume and removed in onPause, so the current-location row redraws
 * only while the screen is active. onCreate must run before onCreateView, because setupNewLayout
 * attaches the adapter that onCreate builds. The host can ask whether the new-location panel is
 * expanded and collapse it.
 */
package com.dalvelio.launcher2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.SearchListActivity;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.RecentLocationProvider;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.SuggestionsProvider;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.animation.ExpandAnimation;
import com.dalvelio.launcher2.ui.animation.ShrinkAnimation;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment represents change location screen.
 */
public class ChangeLocationFragment extends YellFragment {

    /**
     * Argument key for the redirect activity class; when the class is present, every location
     * choice also starts a search in that activity.
     */
    public static final String BUNDLE_KEY_REDIRECT_CLASS = "redirect_class";

    private RelativeLayout currentLocationLayout;
    private RelativeLayout recentLocationLayout;
    private RelativeLayout newLocationLayout;
    private View locationNewView;

    private TextView currentLocationTextView;
    private TextView currentLocationSelectedTextView;
    private TextView currentLocationTitleTextView;
    private TextView locationDisabled;
    private TextView enableLocationLink;

    private ListView recentLocationList;
    private AutoCompleteTextView newLocationAutocomplete;

    private final LocationModel locationModel = YellApplication.getLocationModel();
    private final Analytics analytics = YellApplication.getAnalytics();
    private final List<String> recentLocationsList = new ArrayList<String>();

    private RecentLocationsAdapter recentLocationAdapter;
    /**
     * Provider set up for "where" requests; it is queried on every text change of the autocomplete
     * field.
     */
    private final SuggestionsProvider suggestionsProvider = new SuggestionsProvider(SuggestionsProvider.RequestType.WHERE);
    private final RecentLocationProvider recentLocationProvider = YellApplication.getRecentLocationProvider();

    /**
     * True while the new-location panel is expanded; expandNewLocation sets it, shrinkNewLocation
     * clears it, and the host reads it through isNewLocationUp.
     */
    private boolean newLocationUp = false;

    // redirect class and search criteria information for later time search redirect
    private Class<Activity> redirectActivityClass;
    /**
     * Criteria from newMissingLocationInstance, or criteria with an empty what and an empty where
     * otherwise; performSearch reuses its what, where display and search type.
     */
    private SearchCriteria searchCriteria;

    /**
     * Prefix the user actually typed, kept apart from text the dropdown writes in when an item is
     * picked, so analytics can report both the prefix and the chosen suggestion.
     */
    private String partialText = "";
    private SuggestionsAdapter suggestionsAdapter;
    /**
     * Suggestion list read by SuggestionsAdapter; each provider callback replaces it whole, and it
     * starts empty so the dropdown has no rows before the first response.
     */
    private List<String> suggestions = Collections.emptyList();

    /**
     * Registered in onResume and removed in onPause; each location update redraws the
     * current-location row.
     */
    private final LocationModel.LocationUpdateListener locationUpdateListener = new LocationModel.LocationUpdateListener() {
        @Override
        public void notifyLocationUpdate() {
            updateCurrentLayout();
        }
    };

    /**
     * Builds an instance for a search that has no location: it stores the criteria and the
     * redirect class, falling back to SearchListActivity when the class is null, so a location
     * choice here always leads to a search.
     */
    public static ChangeLocationFragment newMissingLocationInstance(SearchCriteria searchCriteria,
                                                                    Class<Activity> redirectActivityClass) {

        final ChangeLocationFragment fragment = new ChangeLocationFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable("searchCriteria", searchCriteria);
        arguments.putSerializable(ChangeLocationFragment.BUNDLE_KEY_REDIRECT_CLASS,
                                  redirectActivityClass == null ? SearchListActivity.class : redirectActivityClass);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Builds an instance with empty arguments, so redirectActivityClass ends up null and a choice
     * only updates the model and finishes the activity, with no search.
     */
    public static ChangeLocationFragment newChangeLocationInstance() {

        final ChangeLocationFragment fragment = new ChangeLocationFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing first keeps the backing list free of duplicates if onCreate runs again on this
        // instance.
        recentLocationsList.clear();
        recentLocationsList.addAll(recentLocationProvider.getRecentLocations());

        // Built here rather than in onCreateView because setupNewLayout attaches it to the
        // autocomplete field.
        suggestionsAdapter = new SuggestionsAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.change_location_fragment, container, false);

        final Bundle bundle = getArguments();

        // getArguments must be non-null, which both factory methods ensure; the change-location
        // instance has no class under this key, so the cast yields null.
        redirectActivityClass = (Class<Activity>)bundle.getSerializable(BUNDLE_KEY_REDIRECT_CLASS);
        // Falls back to empty criteria so performSearch can call the getters without a null check.
        searchCriteria = bundle.getParcelable("searchCriteria") != null ?
                         (SearchCriteria)bundle.getParcelable("searchCriteria") :
                         new SearchCriteria.Builder("", "").build();

        currentLocationLayout = (RelativeLayout)view.findViewById(R.id.location_current_layout);
        recentLocationLayout = (RelativeLayout)view.findViewById(R.id.location_recent_layout);
        newLocationLayout = (RelativeLayout)view.findViewById(R.id.location_new_layout);
        locationNewView = view.findViewById(R.id.location_new_view);

        currentLocationTextView = (TextView)view.findViewById(R.id.location_current_textview);
        currentLocationSelectedTextView = (TextView)view.findViewById(R.id.current_location_selected);
        currentLocationTitleTextView = (TextView)view.findViewById(R.id.location_current_title);
        locationDisabled = (TextView)view.findViewById(R.id.location_disabled);
        enableLocationLink = (TextView)view.findViewById(R.id.enable_location);

        recentLocationList = (ListView)view.findViewById(R.id.location_recent_list);
        newLocationAutocomplete = (AutoCompleteTextView)view.findViewById(R.id.location_new_autocomplete);

        // The views must all be bound before the setup calls; updateCurrentLayout then applies
        // visibility, enabled state and backgrounds from the location model.
        setupNewLayout();
        setupCurrentLayout();
        setupRecentLayout();

        updateCurrentLayout();

        return view;
    }

    private void setupNewLayout() {

        // Tapping the placeholder expands the panel and hides the placeholder; shrinkNewLocation
        // shows it again.
        locationNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                expandNewLocation();
                locationNewView.setVisibility(View.GONE);
            }
        });

        newLocationAutocomplete.setAdapter(suggestionsAdapter);
        // Makes the keyboard's action key send IME_ACTION_DONE, the only action the editor
        // listener below handles.
        newLocationAutocomplete.setImeOptions(EditorInfo.IME_ACTION_DONE);
        newLocationAutocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {}

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                // isPerformingCompletion is true when the change comes from picking a dropdown
                // item, so partialText keeps the typed prefix: typing "Lon" and then choosing
                // "London" leaves it as "Lon".
                if (!newLocationAutocomplete.isPerformingCompletion()) {
                    partialText = s.toString();
                }

                // Completions also trigger a request; when the callback arrives it swaps in the
                // new list and notifies the adapter, and the dropdown refreshes.
                suggestionsProvider.requestSuggestionsFor(s.toString(), new SuggestionsProvider.OnSuggestionsCallback() {
                    @Override
                    public void onUpdateSuggestions(final List<String> suggestions) {
                        ChangeLocationFragment.this.suggestions = suggestions;
                        suggestionsAdapter.notifyDataSetChanged();
                    }
                });
            }

        });
        newLocationAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Suggestions may carry markup, which getView renders through Html.fromHtml; the
                // tags are stripped before the text is shown, stored or searched.
                final String location = StringUtils.removeTags(suggestionsAdapter.getItem(position));

                analytics.changeLocationOnClickLocationSuggestion(location, position, partialText);

                newLocationAutocomplete.setText(location);

                // updateLocation switches to current-location mode for blank text or the
                // current-location label, and stores any other text as a fixed location.
                updateLocation(location);
                recentLocationProvider.addLocation(location);

                if (redirectActivityClass != null) {
                    performSearch(location);
                }

                // The keyboard is hidden before the activity finishes; performSearch has already
                // sent its intent by this point.
                AppUtils.hideSoftKeyboard(getActivity(), newLocationAutocomplete);
                getActivity().finish();
            }
        });
        newLocationAutocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {

                // Only DONE with non-blank text is consumed and returns true; input of only
                // spaces, or any other action, returns false and the widget handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    final String location = textView.getText().toString();

                    if (!StringUtils.isBlank(location)) {

                        analytics.changeLocationOnClickNewLocation(location);

                        updateLocation(location);
                        recentLocationProvider.addLocation(location);

                        if (redirectActivityClass != null) {
                            performSearch(location);
                        }

                        AppUtils.hideSoftKeyboard(getActivity(), newLocationAutocomplete);
                        getActivity().finish();

                        return true;
                    }
                }
                return false;
            }
        });
        newLocationAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicking the field reopens the dropdown with the last suggestions even when the
                // text has not changed.
                newLocationAutocomplete.showDropDown();
            }
        });
    }

    private void setupRecentLayout() {
        recentLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> myAdapter, final View myView, final int myItemInt, final long mylng) {

                final String location = (String)(recentLocationList.getItemAtPosition(myItemInt));

                analytics.changeLocationOnClickRecentLocation(location);

                // Sets the fixed location directly rather than through updateLocation, so the text
                // is stored as it appears in the list.
                locationModel.setFixedLocationForSearch(location);
                recentLocationProvider.addLocation(location);

                if (redirectActivityClass != null) {
                    performSearch(location);
                }

                getActivity().finish();
            }
        });

        // isRecent is true when the model is not using the current location; the adapter then
        // draws row 0 in bold with its selected marker.
        recentLocationAdapter = new RecentLocationsAdapter(getActivity(), recentLocationsList, !locationModel.isCurrentLocation());
        recentLocationList.setAdapter(recentLocationAdapter);
    }

    /**
     * Covers three states: no provider enabled (red row, disabled, warning and settings link
     * shown); providers on but no fix yet (row disabled); fix found (row enabled, and either the
     * current-location marker and bold text or a highlighted recent section). The description text
     * is refreshed in every case. Called from onCreateView, onResume and the location listener.
     */
    private void updateCurrentLayout() {

        if (!locationModel.isAnyLocationProviderEnabled()) {
            currentLocationTextView.setVisibility(View.GONE);
            locationDisabled.setVisibility(View.VISIBLE);
            enableLocationLink.setVisibility(View.VISIBLE);
            currentLocationLayout.setBackgroundResource(R.color.light_red_selected);
            disableCurrentLayout();
        } else {
            currentLocationTextView.setVisibility(View.VISIBLE);
            locationDisabled.setVisibility(View.GONE);
            enableLocationLink.setVisibility(View.GONE);
            if (!locationModel.isLocationFound()) {
                disableCurrentLayout();
            } else {
                enableCurrentLayout();
                if (locationModel.isCurrentLocation()) {
                    if (locationModel.isLocationFound()) {
                        ViewUtils.setVisibility(View.VISIBLE, currentLocationSelectedTextView);
                        currentLocationTextView.setTypeface(YellApplication.getApplication().getTypeface(Typeface.BOLD));
                    }
                } else {
                    // Not using the current location, so the recent section is highlighted
                    // instead.
                    recentLocationLayout.setBackgroundResource(R.color.light_blue_selected);
                }
            }
        }

        currentLocationTextView.setText(locationModel.getCurrentLocationDescriptionString());
    }

    /**
     * Background is blue when the current location is in use and white otherwise.
     */
    private void enableCurrentLayout() {
        currentLocationLayout.setEnabled(true);
        currentLocationTextView.setEnabled(true);
        currentLocationTitleTextView.setEnabled(true);
        currentLocationLayout.setBackgroundResource(locationModel.isCurrentLocation() ?
                                                    R.color.light_blue_selected : R.color.yell_white);
    }

    private void disableCurrentLayout() {
        // A disabled view does not deliver clicks, so the row cannot select the current location
        // until updateCurrentLayout enables it.
        currentLocationLayout.setEnabled(false);
        currentLocationTextView.setEnabled(false);
        currentLocationTitleTextView.setEnabled(false);
        currentLocationLayout.setBackgroundResource(R.color.light_red_selected);
    }

    private void setupCurrentLayout() {

        currentLocationTextView.setText(locationModel.getCurrentLocationDescriptionString());

        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                analytics.changeLocationOnClickCurrentLocation(locationModel.getCurrentLocationDescriptionString());

                locationModel.setUseCurrentLocationForSearch();

                if (redirectActivityClass != null) {
                    // An empty where is passed, so the new criteria carries an empty where unless
                    // the stored criteria has a where display.
                    performSearch("");
                }

                getActivity().finish();
            }
        });

        enableLocationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the system location settings; when the user returns, onResume calls
                // updateCurrentLayout, which reflects a newly enabled provider.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    private void expandNewLocation() {

        // Converts 100 dp to pixels for the current density: on a screen with density 2.0 this
        // gives 200 px.
        final float newHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                          100f, getResources().getDisplayMetrics());
        final int locWidth = getResources().getDisplayMetrics().heightPixels;

        final List<View> fadeoutViews = new ArrayList<View>();
        fadeoutViews.add(currentLocationLayout);
        fadeoutViews.add(recentLocationLayout);
        // Fades out the current and recent sections over 500 ms while the new-location panel
        // expands; the autocomplete field goes to the animation as well.
        final ExpandAnimation expandAnimation = new ExpandAnimation(getActivity(),
                                                                    newLocationLayout,
                                                                    fadeoutViews,
                                                                    newHeight,
                                                                    locWidth,
                                                                    500,
                                                                    newLocationAutocomplete);
        newLocationLayout.startAnimation(expandAnimation);

        newLocationUp = true;
    }

    private void shrinkNewLocation() {

        // Uses the same 100 dp and 500 ms as expandNewLocation, so the panel returns to the size
        // it expanded from.
        final float oldHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                          100f, getResources().getDisplayMetrics());
        final int locWidth = getResources().getDisplayMetrics().heightPixels;

        final List<View> fadeoutViews = new ArrayList<View>();
        fadeoutViews.add(currentLocationLayout);
        fadeoutViews.add(recentLocationLayout);
        final ShrinkAnimation shrinkAnimation = new ShrinkAnimation(newLocationLayout,
                                                                    fadeoutViews,
                                                                    oldHeight,
                                                                    locWidth,
                                                                    500);
        newLocationLayout.startAnimation(shrinkAnimation);

        newLocationUp = false;
        // Shows the placeholder again so that a tap can expand the panel once more.
        locationNewView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.changeLocationScreenShown();
        locationModel.addLocationUpdateListener(locationUpdateListener);
        // Clears the field each time the screen is shown; this fires onTextChanged, which resets
        // partialText to "" and requests suggestions for the empty string.
        newLocationAutocomplete.setText("");
        updateCurrentLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener keeps the model from touching this fragment's views while it is
        // paused.
        locationModel.removeLocationUpdateListener(locationUpdateListener);
    }

    private void updateLocation(final String location) {

        // Comparison ignores case, so typing the current-location label in any case selects
        // current-location mode instead of a fixed location.
        if (StringUtils.isBlank(location) || location.compareToIgnoreCase(getString(R.string.search_current_location)) == 0) {
            YellApplication.getLocationModel().setUseCurrentLocationForSearch();
        } else {
            YellApplication.getLocationModel().setFixedLocationForSearch(location);
        }
    }

    /**
     * Builds new criteria from the stored what and the given where, then opens the redirect
     * activity with them; earlier search results are cleared first.
     */
    private void performSearch(final String location) {

        String what = searchCriteria.getWhat();
        String where = location;

        YellApplication.getSearchModel().clearSearchResults();

        // An empty what becomes the generic business-search label; a non-empty what is saved as a
        // "what" typing suggestion.
        if ("".equals(what)) {
            what = getString(R.string.business_search);
        } else {
            YellApplication.getTypingSuggestionsModel().saveCustomTypingSuggestion(TypingSuggestionsModel.Type.WHAT, what);
        }

        SearchOrdering searchOrdering = YellApplication.getSettingsModel().getSearchOrdering();

        if (StringUtils.isNotBlank(searchCriteria.getWhereDisplay())) {
            // a where display is given: order by proximity and search at the criteria's where
            searchOrdering = SearchOrdering.PROXIMITY;
            // In this branch the model gets the criteria's where, while the new criteria still
            // uses the where passed in.
            YellApplication.getLocationModel().setFixedLocationForSearch(searchCriteria.getWhere());
        } else if (where.equalsIgnoreCase(getString(R.string.search_current_location))) {
            // clear search where if searching with current location
            where = "";
        } else if (!YellApplication.getConfig().isLockLocationSuggestions()) {
            // unless location suggestions are locked, save search where value
            YellApplication.getTypingSuggestionsModel().saveCustomTypingSuggestion(TypingSuggestionsModel.Type.WHERE, where);
        }

        final SearchCriteria.SearchType searchType = searchCriteria.getSearchType();
        final String whereDisplay = searchCriteria.getWhereDisplay();
        final SearchCriteria criteria = new SearchCriteria.Builder(what, where)
                .searchType(searchType)
                .whereDisplay(whereDisplay)
                .setSearchOrdering(searchOrdering)
                .build();

        final Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setClass(getActivity(), redirectActivityClass);
        intent.putExtra("searchCriteria", criteria);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the redirect activity is already in the task, the
        // activities above it are removed and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Lets the host check the panel state before calling moveNewLocationDown.
     */
    public boolean isNewLocationUp() {
        return newLocationUp;
    }

    public void moveNewLocationDown() {
        shrinkNewLocation();
    }

    /**
     * Ignores ArrayAdapter's own storage: the count and items come from the fragment's suggestions
     * field, which the provider callback replaces.
     */
    class SuggestionsAdapter extends ArrayAdapter<String> {

        private final SuggestionsFilter filter = new SuggestionsFilter();

        private SuggestionsAdapter(final Context context, final int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return CollectionUtils.getSize(suggestions);
        }

        @Override
        public String getItem(final int position) {
            return suggestions.get(position);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Reuses the recycled row when one is given; the typeface is set only when a row is
            // first inflated.
            TextView view = (TextView)convertView;
            if (view == null) {
                final LayoutInflater vi = getActivity().getLayoutInflater();
                view = (TextView)vi.inflate(R.layout.yell_list_item, null);
                view.setTypeface(YellApplication.getApplication().getTypeface(Typeface.NORMAL));
            }
            // Suggestion markup is rendered here, while the click handler strips it to plain text.
            view.setText(Html.fromHtml(getItem(position)));
            return view;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Returned by getFilter so the AutoCompleteTextView's filtering does not narrow the list:
         * performFiltering, run off the UI thread, only reports the current size, and
         * publishResults, run on the UI thread, refreshes the adapter.
         */
        class SuggestionsFilter extends Filter {

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                filterResults.count = CollectionUtils.getSize(suggestions);
                return filterResults;
            }

        }
    }

    /**
     * Backed by recentLocationsList; isRecent is fixed when the adapter is built in
     * setupRecentLayout.
     */
    class RecentLocationsAdapter extends ArrayAdapter<String> {

        private final boolean isRecent;

        private RecentLocationsAdapter(final Context context, final List<String> objects, final boolean isRecent) {
            super(context, R.layout.recent_location_list_item, R.id.recent_location, objects);
            this.isRecent = isRecent;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View rowView = convertView;

            if (rowView == null) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.recent_location_list_item, null);
            }

            // Only row 0 can be selected, and only when isRecent is true; both branches below set
            // typeface and marker visibility, so a recycled row does not keep an earlier style.
            final boolean selected = isRecent && position == 0;

            final TextView textView = (TextView)rowView.findViewById(R.id.recent_location);

            textView.setText(Html.fromHtml(getItem(position)));
            textView.setTypeface(YellApplication.getApplication().getTypeface(selected ? Typeface.BOLD : Typeface.NORMAL));
            rowView.findViewById(R.id.recent_location_selected).setVisibility(selected ?
                                                                              View.VISIBLE : View.GONE);

            return rowView;
        }
    }
}
