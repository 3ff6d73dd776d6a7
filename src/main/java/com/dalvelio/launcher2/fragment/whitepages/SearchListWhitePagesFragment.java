/*
 * Hosts a white-pages search result list. It embeds a ListingWhitePagesFragment as a child and
 * reacts to that child's load callbacks by showing progress, error and no-connection dialogs. The
 * search criteria come from the fragment arguments or the saved state and are saved again on each
 * state save. They feed both the child list and a WhitePagesContext, which supplies the progress
 * dialog title. Every dialog shown here is preceded by dismissAllDialogs, so the progress and
 * error dialogs do not stack. Selecting a listing records it in the search model before the BIP
 * intent starts, and an accepted refine result pushes criteria to the child list and to the host
 * activity.
 */
package com.dalvelio.launcher2.fragment.whitepages;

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
import android.widget.TextView;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.YellFragment;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.whitepages.SearchWhitePagesModel;
import com.dalvelio.launcher2.models.whitepages.WPSearchCriteria;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.List;

public class SearchListWhitePagesFragment extends YellFragment implements ListingWhitePagesFragment.ListingFragmentObserver {
    private final Analytics analytics = YellApplication.getAnalytics();

    private static final int ACTIVITY_RESULT_REFINE = 1;

    private final SearchWhitePagesModel searchModel = YellApplication.getSearchWhitePagesModel();

    private final ListingProvider.Type providerType = ListingProvider.Type.SEARCH;
    private ListingWhitePagesFragment listingFragment;

    private OnSearchCriteriaChangeListener onSearchCriteriaChangeListener;
    private WPSearchCriteria searchCriteria;

    private TextView searchDescriptionLocationTextView;

    private ProgressDialog searchProgressDialog;
    private AlertDialog errorDialog;

    private View view;

    /**
     * Stores the criteria under "searchCriteria", the same key that onCreate reads and
     * onSaveInstanceState writes, so the criteria survive fragment recreation.
     */
    public static SearchListWhitePagesFragment newInstance(WPSearchCriteria searchCriteria) {
        SearchListWhitePagesFragment listFragment = new SearchListWhitePagesFragment();

        Bundle args = new Bundle();
        args.putParcelable("searchCriteria", searchCriteria);
        listFragment.setArguments(args);

        return listFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so criteria replaced after a refine are
        // kept on recreation instead of reverting to the ones passed to newInstance.
        this.searchCriteria = (savedInstanceState == null ? getArguments() : savedInstanceState).getParcelable("searchCriteria");
        this.whitePagesContext = new WhitePagesContext(searchCriteria);
        ValidationUtils.notNull(searchCriteria, "SearchCriteria was null.");
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_list_wp_fragment, container, false);

        searchDescriptionLocationTextView =  (TextView) view.findViewById(R.id.result_top_text_location);

        // On first creation the child list is added. After recreation the child fragment manager
        // has already restored it, so it is only looked up, which avoids adding a second list to
        // the same frame.
        if (savedInstanceState == null) {

            listingFragment = ListingWhitePagesFragment.newInstance(providerType, searchCriteria);
            getChildFragmentManager().beginTransaction().add(R.id.biz_list_frame, listingFragment).commit();
        }
        else {
            listingFragment = (ListingWhitePagesFragment) getChildFragmentManager().findFragmentById(R.id.biz_list_frame);

        }

        YellApplication.getApplication().setFontRecursive(view);

        return view;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnSearchCriteriaChangeListener, otherwise this cast
        // throws ClassCastException when the fragment attaches.
        onSearchCriteriaChangeListener = (OnSearchCriteriaChangeListener) activity;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_RESULT_REFINE:
                // Only a successful result that carries data changes anything; a cancelled or
                // empty result leaves the criteria and the list as they were.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // rebuild the criteria as a fresh copy before handing it on
                    searchCriteria = new WPSearchCriteria.Builder(searchCriteria).build();

                    // The child list is updated before the host is told, and both receive the same
                    // criteria instance.
                    listingFragment.updateProvider(searchCriteria);
                    onSearchCriteriaChangeListener.onSearchCriteriaChanged(searchCriteria);
                }
                break;
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();

        analytics.searchResultsWhitePagesListScreenShown();
    }

    @Override public void onDestroy() {
        // Dialogs are dismissed before the fragment goes away, so none stays attached to a window
        // that is being torn down.
        dismissAllDialogs();
        super.onDestroy();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("searchCriteria", searchCriteria);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The BIP screen is restarted only while the fragment is resumed and a listing was stored
        // by onListingSelected.
        if (isResumed()) {
            // reopen the BIP screen for the currently selected listing
            WPAListing listing = searchModel.getSelectedListing();
            if (listing != null) {
                startActivity(IntentUtils.newBipIntent(getActivity(), listing, ListingPointer.ModelType.SEARCH));
            }
        }
    }

    private void showSearchingDialog() {
        // The dialog title depends on the search type chosen in WhitePagesContext, for example a
        // name or a phone search.
        String searchingMessage = whitePagesContext.getMessage();


        dismissAllDialogs();
        searchProgressDialog = ProgressDialog.show(getActivity(), searchingMessage, getString(R.string.results_list_please_wait));
        // Back cancels the dialog but a touch outside does not, and cancelling closes the whole
        // screen instead of leaving an empty list.
        searchProgressDialog.setCancelable(true);
        searchProgressDialog.setCanceledOnTouchOutside(false);
        searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                if (getActivity() != null) {
                    searchModel.clearSearchResults(); // drop results of the cancelled search
                    getActivity().finish(); // leave the search results screen
                }
            }
        });
    }

    private void dismissAllDialogs() {
        ViewUtils.dismissDialogs(searchProgressDialog, errorDialog);
    }

    /**
     * @return true if connected - false otherwise
     *         also shows an error dialog if not connected
     */
    private boolean checkConnection() {
        if (!AppUtils.isNetworkConnected()) {
            dismissAllDialogs();
            // The no-connection dialog offers no retry; its button only closes the activity.
            errorDialog = AppUtils.createNoConnectionDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            });
            errorDialog.show();
            // Returning false lets onError skip the generic retry dialog, so the user sees only
            // the no-connection message.
            return false;
        }

        return true;
    }

    private void showErrorDialog() {
        dismissAllDialogs();
        // The dialog is not cancelable, so the user must pick either retry, which reloads the
        // child list, or back, which finishes the activity.
        errorDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.search_error)
                .setCancelable(false)
                .setPositiveButton(R.string.search_error_retry, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        errorDialog = null; // already dismissed, so dismissAllDialogs must not touch it again
                        listingFragment.reload(); // trying again
                    }
                }).setNegativeButton(R.string.search_error_back, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int id) {
                        dismissAllDialogs();
                        getActivity().finish();
                    }
                }).create();
        errorDialog.show();
    }

    /**
     * The progress dialog appears only for a new search; a load with performingNewSearch false
     * changes no dialogs or messages.
     */
    @Override public void beforeLoad(boolean performingNewSearch) {
        if (performingNewSearch) {
            dismissAllDialogs();
            showSearchingDialog();
            hideMessages();
        }
    }

    private void hideMessages() {
        searchDescriptionLocationTextView.setVisibility(View.GONE);
    }

    private void showMessages() {
        searchDescriptionLocationTextView.setVisibility(View.VISIBLE);
        // The location line is hidden while a new search runs and refilled from the search model
        // once results arrive.
        searchDescriptionLocationTextView.setText(searchModel.getSearchLocationDescription(getActivity()));
    }

    @Override public void onLoad() {
        dismissAllDialogs();
        showMessages();

        // Stops the SEARCH_RENDER_TIME timer when results are shown. The performance panel is
        // filled only in test mode and only when at least one metric exists.
        YellApplication.getMetricsModel().stopTimer("SEARCH_RENDER_TIME");
        if (YellApplication.getSettingsModel().isTestModeEnabled()) {
            List<MetricsModel.SearchTimerMetric> metrics = YellApplication.getMetricsModel().getSearchTimerMetrics();
            if (!metrics.isEmpty()) {
                // The last element of the metrics list is treated as the latest search.
                MetricsModel.SearchTimerMetric latestMetric = metrics.get(metrics.size() - 1);

                // The total is the sum of the five parts. For example, queue 10, serve 20, network
                // 30, search model 5 and render 15 give "Total: 80ms".
                String entry = AppUtils.formatString("Total: {0}ms\n queue: {1}ms, serveTime: {2}ms, networkTime: {3}ms, searchModel: {4}ms, render: {5}ms",
                        latestMetric.getQueueTime() + latestMetric.getServeTime() + latestMetric.getNetworkTime() + latestMetric.getSearchModelTime() +
                                latestMetric.getRenderTime(),
                        latestMetric.getQueueTime(), latestMetric.getServeTime(), latestMetric.getNetworkTime(), latestMetric.getSearchModelTime(),
                        latestMetric.getRenderTime());
                ViewUtils.setText(view, R.id.test_mode_performance_entry, entry);


                ViewUtils.setVisibility(view, R.id.test_mode_performance, View.VISIBLE);
            }
        }
    }

    /**
     * Built in onCreate from the criteria and read only by showSearchingDialog.
     */
    private WhitePagesContext whitePagesContext;

    @Override public void onError(int loadedPageNumber) {
        dismissAllDialogs();
        // A dialog is shown only for a failure on page 0, meaning nothing has loaded yet. Offline,
        // checkConnection shows its own dialog; online, the retry dialog appears. Failures on
        // later pages only dismiss dialogs.
        if (loadedPageNumber == 0 && checkConnection()) {
            showErrorDialog();
        }
    }

    @Override public void onListingSelected(WPAListing selectedListing, int listingPosition, boolean shownListingChanged) {
        // Storing the selection first lets onConfigurationChanged reopen the same listing later.
        searchModel.setSelectedListing(selectedListing);
        startActivity(IntentUtils.newBipIntent(getActivity(), selectedListing, ListingPointer.ModelType.SEARCH));
    }


    @Override public void beforeDeleteListing() {}

    /**
     * Implemented by the host activity, which is notified after a refine replaces the criteria.
     */
    public interface OnSearchCriteriaChangeListener {
        void onSearchCriteriaChanged(WPSearchCriteria searchCriteria);
    }
}
