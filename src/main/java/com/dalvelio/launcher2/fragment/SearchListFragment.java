/*
 * Shows search results for one SearchCriteria by hosting a child ListingFragment and reacting to
 * its load callbacks with a progress dialog, error or no-connection dialogs, and a header with the
 * location text and a coverage checkbox. The criteria come from the arguments or the saved state.
 * They are never changed in place: the coverage checkbox and the refine screen each build a new
 * copy with SearchCriteria.Builder and pass it to the child through updateProvider. Only refine
 * results are also reported to the host activity, which must implement
 * OnSearchCriteriaChangeListener. A favourites observer is registered in onResume and removed in
 * onPause, so the list refreshes only while the screen is visible.
 */
package com.dalvelio.launcher2.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.RefineActivity;
import com.dalvelio.launcher2.models.FavouritesModel;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.SearchModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.List;

public class SearchListFragment extends YellFragment implements ListingFragment.ListingFragmentObserver
{
   /**
    * Implemented by the host activity. It is called only after a refine result is applied, not
    * when the coverage checkbox is toggled.
    */
   public interface OnSearchCriteriaChangeListener
   {
      void onSearchCriteriaChanged(SearchCriteria searchCriteria);
   }

   /**
    * Request code that lets onActivityResult tell the refine screen's result apart from other
    * results.
    */
   private static final int ACTIVITY_RESULT_REFINE = 1;

   private final Analytics analytics = YellApplication.getAnalytics();
   private final SearchModel searchModel = YellApplication.getSearchModel();
   private final LocationModel locationModel = YellApplication.getLocationModel();

   /**
    * Passed both to the child list and to the map intent, so both read from the same search
    * provider.
    */
   private final ListingProvider.Type providerType = ListingProvider.Type.SEARCH;

   private AlertDialog errorDialog;

   private TextView searchDescriptionLocationTextView;

   /**
    * Replaced whenever coverage or refine options change. It is written to the saved state under
    * the same "searchCriteria" key that newInstance uses, so onCreate can read it from either
    * bundle.
    */
   private SearchCriteria searchCriteria;
   private ListingFragment listingFragment;
   private CheckBox checkBoxSearchCoverage;
   private View lineSeparatorCheckBox;

   private ProgressDialog searchProgressDialog;

   private OnSearchCriteriaChangeListener onSearchCriteriaChangeListener;

   private View view;

   /**
    * Only registered between onResume and onPause, so listingFragment has already been set in
    * onCreateView when modelModified calls refresh on it.
    */
   private final FavouritesModel.SavedBusinessObserver favouritesModelObserver = new FavouritesModel.SavedBusinessObserver()
   {
      @Override
      public void modelModified(boolean providerChanged)
      {
         listingFragment.refresh();
      }

      @Override
      public void listingSelected(YMAListing listing)
      {
      }
   };

   /**
    * The "searchCriteria" argument key is shared with onCreate, onSaveInstanceState and
    * showSearchingDialog.
    */
   public static SearchListFragment newInstance(SearchCriteria searchCriteria)
   {
      SearchListFragment fragment = new SearchListFragment();
      Bundle args = new Bundle();
      args.putParcelable("searchCriteria", searchCriteria);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // After recreation the saved state wins over the arguments, so criteria changed by coverage
      // or refine survive instead of reverting to the ones the fragment was created with.
      Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
      searchCriteria = bundle.getParcelable("searchCriteria");
      ValidationUtils.notNull(searchCriteria, "SearchCriteria was null.");

      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      view = inflater.inflate(R.layout.search_list_fragment, container, false);

      searchDescriptionLocationTextView = (TextView) view.findViewById(R.id.result_top_text_location);
      checkBoxSearchCoverage = (CheckBox) view.findViewById(R.id.search_coverage_check);
      lineSeparatorCheckBox = view.findViewById(R.id.line_check);

      // The listener is attached after setChecked, so restoring the initial state does not rebuild
      // the criteria or reload the list.
      checkBoxSearchCoverage.setChecked(searchCriteria.isCoverage());
      checkBoxSearchCoverage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
         {
            // Copies the current criteria with only the coverage flag changed. The host listener
            // is not told about this change.
            searchCriteria = new SearchCriteria.Builder(searchCriteria).setCoverage(isChecked).build();

            listingFragment.updateProvider(searchCriteria);
         }
      });

      // On first creation the child list is added. After recreation the child fragment manager
      // restores it, so it is looked up by container id; adding it again would stack a second list
      // in the same frame.
      if (savedInstanceState == null)
      {
         listingFragment = ListingFragment.newInstance(providerType, searchCriteria);
         getChildFragmentManager().beginTransaction().add(R.id.biz_list_frame, listingFragment).commit();
      }
      else
      {
         listingFragment = (ListingFragment) getChildFragmentManager().findFragmentById(R.id.biz_list_frame);
      }

      YellApplication.getApplication().setFontRecursive(view);
      return view;
   }

   @Override
   public void onAttach(final Activity activity)
   {
      super.onAttach(activity);
      // Throws ClassCastException if the hosting activity does not implement
      // OnSearchCriteriaChangeListener.
      onSearchCriteriaChangeListener = (OnSearchCriteriaChangeListener) activity;
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      boolean processed = true;

      switch (item.getItemId())
      {
      // Both refine menu ids open the same refine screen.
      case R.id.menu_refine_highlight:
      case R.id.menu_refine:
         analytics.onClickRefine();
         startActivityForResult(new Intent(getActivity(), RefineActivity.class), ACTIVITY_RESULT_REFINE);
         break;
      case R.id.menu_map:
         analytics.searchResultsScreenOnClickMap();
         startActivity(IntentUtils.newMapIntent(getActivity(), searchCriteria, providerType));
         break;
      default:
         processed = super.onOptionsItemSelected(item);
      }

      return processed;
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
   {
      // A cancelled refine, another request code or a missing data intent leaves the criteria
      // unchanged. Category filters and ordering are read from the "category_filter" and
      // "search_ordering" extras and replace those in the current criteria.
      if (resultCode == Activity.RESULT_OK)
      {
         if (requestCode == ACTIVITY_RESULT_REFINE)
         {
            if (data != null)
            {
               List categoryFilters = (List) data.getSerializableExtra("category_filter");
               SearchOrdering ordering = (SearchOrdering) data.getSerializableExtra("search_ordering");
               searchCriteria = new SearchCriteria.Builder(searchCriteria).setCategoryFilters(categoryFilters).setSearchOrdering(ordering).build();
               listingFragment.updateProvider(searchCriteria);
               // The child list is updated before the activity is notified, so both see the same
               // new criteria.
               onSearchCriteriaChangeListener.onSearchCriteriaChanged(searchCriteria);
            }
         }
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Pairs with the registration in onResume, so the list is not refreshed while the screen is
      // in the background.
      YellApplication.getFavouritesModel().removeModelObserver(favouritesModelObserver);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      FavouritesModel favouritesModel = YellApplication.getFavouritesModel();
      favouritesModel.addModelObserver(favouritesModelObserver);

      analytics.searchResultsListScreenShown();
   }

   @Override
   public void onDestroy()
   {
      // Dismisses any progress or error dialog before the fragment goes away, so none is left
      // attached to the activity's window.
      dismissAllDialogs();
      super.onDestroy();
   }

   @Override
   public void onSaveInstanceState(final Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putParcelable("searchCriteria", searchCriteria);
   }

   @Override
   public void onConfigurationChanged(final Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);

      // (resumed means not in background).
      if (isResumed())
      {
         // When the fragment is in the foreground and a listing was selected earlier through
         // onListingSelected, the detail screen for it is opened again after the configuration
         // change.
         YMAListing listing = searchModel.getSelectedListing();
         if (listing != null)
         {
            Intent intent = IntentUtils.newBipIntent(getActivity(), listing, ListingPointer.ModelType.SEARCH);
            startActivity(intent);
         }
      }
   }

   private void showSearchingDialog()
   {
      // What and where are read from the criteria the fragment was created with, while the
      // show-search flag below is read from the current field.
      SearchCriteria searchCriteria = (SearchCriteria) getArguments().getParcelable("searchCriteria");

      String searchWhat = searchCriteria.getWhat();
      // An empty search term falls back to the generic business search label, e.g. what "" gives
      // the business_search string in the title.
      if (searchWhat.equals(""))
      {
         searchWhat = getString(R.string.business_search);
      }
      String searchWhere = searchCriteria.getWhere();
      String searchWhereDisplay = searchCriteria.getWhereDisplay();
      String title;

      // Title choice: no show-search gives the plain title; a blank where gives the no-location
      // form; a blank display text picks the current-location or typed form from locationModel;
      // otherwise the typed form uses the display text. Example: what "plumbers" with a blank
      // where gives searching_for_no_location formatted with "plumbers".
      if (!this.searchCriteria.isShowSearch())
      {
         title = AppUtils.formatString(R.string.searching);
      }
      else if (StringUtils.isBlank(searchWhere))
      {
         title = AppUtils.formatString(R.string.searching_for_no_location, searchWhat);
      }
      else if (StringUtils.isBlank(searchWhereDisplay))
      {
         if (locationModel.isCurrentLocation())
         {
            title = AppUtils.formatString(R.string.searching_for_current_location, searchWhat, searchWhere);
         }
         else
         {
            title = AppUtils.formatString(R.string.searching_for_typed_location, searchWhat, searchWhere);
         }
      }
      else
      {
         title = AppUtils.formatString(R.string.searching_for_typed_location, searchWhat, searchWhereDisplay);
      }
      // Clears any earlier progress or error dialog so only one dialog is shown at a time.
      dismissAllDialogs();

      searchProgressDialog = ProgressDialog.show(getActivity(), title, getString(R.string.results_list_please_wait));
      searchProgressDialog.setCancelable(true);
      searchProgressDialog.setCanceledOnTouchOutside(false);
      // Cancelling the search clears the results and closes the activity. The null check covers a
      // cancel that arrives after the fragment was detached.
      searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
         @Override
         public void onCancel(final DialogInterface dialog)
         {
            // Try if the activity still exists, if it doesn't then ignore
            if (getActivity() != null)
            {
               searchModel.clearSearchResults();
               getActivity().finish();
            }
         }
      });
   }

   private void dismissAllDialogs()
   {
      // Either field may be null here, for example before any dialog was shown or after the retry
      // button cleared errorDialog.
      ViewUtils.dismissDialogs(searchProgressDialog, errorDialog);
   }

   /**
    * Returns true and shows nothing when the network is connected. Otherwise it replaces any
    * dialog with a no-connection dialog whose button closes the activity, and returns false.
    */
   private boolean checkConnection()
   {
      boolean result = true;

      if (!AppUtils.isNetworkConnected())
      {
         dismissAllDialogs();
         errorDialog = AppUtils.createNoConnectionDialog(getActivity(), new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(final DialogInterface dialog, final int id)
            {
               getActivity().finish();
            }
         });
         errorDialog.show();
         result = false;
      }
      return result;
   }

   private void showErrorDialog()
   {
      dismissAllDialogs();

      // The dialog cannot be cancelled, so the user must choose. Retry clears errorDialog before
      // reloading the child list; back dismisses the dialogs and closes the activity.
      errorDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.search_error).setCancelable(false)
            .setPositiveButton(R.string.search_error_retry, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(final DialogInterface dialog, final int id)
               {
                  dialog.dismiss();
                  errorDialog = null;
                  listingFragment.reload();
               }
            }).setNegativeButton(R.string.search_error_back, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(final DialogInterface dialog, final int id)
               {
                  dismissAllDialogs();
                  getActivity().finish();
               }
            }).create();
      errorDialog.show();
   }

   @Override
   public void beforeDeleteListing()
   {
   }

   /**
    * Called by the child list before it loads. The header is always hidden; the progress dialog is
    * shown only when withReload is true.
    */
   @Override
   public void beforeLoad(final boolean withReload)
   {
      hideMessages();

      if (withReload)
      {
         dismissAllDialogs();
         showSearchingDialog();
      }
   }

   private void hideMessages()
   {
      searchDescriptionLocationTextView.setVisibility(View.GONE);
      checkBoxSearchCoverage.setVisibility(View.GONE);
      lineSeparatorCheckBox.setVisibility(View.GONE);
   }

   /**
    * Coverage is offered only for a typed location that is not the fixed search location equal to
    * the configured country name.
    */
   private boolean isCheckBoxCoverageEnabled()
   {
      boolean onSuggestions = StringUtils.areEquals(YellApplication.getConfig().getCountryName(), locationModel.getFixedSearchLocation());
      return !locationModel.isCurrentLocation() && !onSuggestions;
   }

   private void showMessages()
   {
      // When the configured country code is "pe" the checkbox stays hidden. Otherwise it needs at
      // least one result, coverage enabled and criteria in the child that are not marked as a
      // second search.
      if (!StringUtils.equalsIgnoreCase(YellApplication.getConfig().getGeoCcTld(), "pe"))
      {
         // Show the checkbox if we have something to show
         if ((searchModel.getCurrentListingsSize() > 0) && isCheckBoxCoverageEnabled() && !listingFragment.getSearchCriteria().isSecondTime())
         {
            checkBoxSearchCoverage.setVisibility(View.VISIBLE);
            lineSeparatorCheckBox.setVisibility(View.VISIBLE);
         }
      }

      searchDescriptionLocationTextView.setVisibility(View.VISIBLE);
      searchDescriptionLocationTextView.setText(searchModel.getSearchLocationDescription(getActivity()));
   }

   /**
    * Called by the child after a successful load. It closes the progress dialog, shows the header
    * and stops the render timer.
    */
   @Override
   public void onLoad()
   {
      dismissAllDialogs();
      showMessages();

      final MetricsModel metricsModel = YellApplication.getMetricsModel();
      metricsModel.stopTimer("SEARCH_RENDER_TIME");

      if (YellApplication.getSettingsModel().isTestModeEnabled())
      {
         List<MetricsModel.SearchTimerMetric> searchTimerMetrics = metricsModel.getSearchTimerMetrics();
         if (!searchTimerMetrics.isEmpty())
         {
            // Only the latest metric is shown. Its total is the sum of the five parts, e.g. queue
            // 10, serve 20, network 30, searchModel 5 and render 15 give "Total: 80ms".
            MetricsModel.SearchTimerMetric timerMetric = searchTimerMetrics.get(searchTimerMetrics.size() - 1);
            String total = AppUtils.formatString("Total: {0}ms\n queue: {1}ms, serveTime: {2}ms, networkTime: {3}ms, searchModel: {4}ms, render: {5}ms",
                  timerMetric.getQueueTime() + timerMetric.getServeTime() + timerMetric.getNetworkTime() + timerMetric.getSearchModelTime()
                        + timerMetric.getRenderTime(), timerMetric.getQueueTime(), timerMetric.getServeTime(), timerMetric.getNetworkTime(),
                  timerMetric.getSearchModelTime(), timerMetric.getRenderTime());
            ViewUtils.setText(view, R.id.test_mode_performance_entry, total);
            ViewUtils.setVisibility(view, R.id.test_mode_performance, View.VISIBLE);
         }
      }
   }

   /**
    * Only a failure on the first page, number 0, shows a dialog; failures on later pages just
    * close the progress dialog. The connection check runs first, so when offline the no-connection
    * dialog replaces the retry dialog.
    */
   @Override
   public void onError(final int pageNumber)
   {
      dismissAllDialogs();

      if (pageNumber == 0)
      {
         if (checkConnection())
         {
            showErrorDialog();
         }
      }
   }

   @Override
   public void onListingSelected(final YMAListing listing, final int totalResults, final boolean comingFromMap)
   {
      // The selected listing is stored in the search model before the detail screen opens;
      // onConfigurationChanged reads it back from there.
      searchModel.setSelectedListing(listing);
      startActivity(IntentUtils.newBipIntent(getActivity(), listing, ListingPointer.ModelType.SEARCH));
   }
}
