/*
 * Hosts a child ListingFragment for either history or favourites, chosen by the
 * ListingProvider.Type given to getInstance and carried through saved state. It observes that
 * child. When a listing is selected, it records it in the history or favourites model and starts
 * the detail activity. Before a new search it shows a cancellable progress dialog, which onLoad or
 * onError dismisses. Cancelling that dialog finishes the activity. After a configuration change it
 * reopens the last displayed listing.
 */
package com.dalvelio.launcher2.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.FavouritesModel;
import com.dalvelio.launcher2.models.HistoryModel;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;

public class HistoryFavouritesFragment extends YellFragment implements ListingFragment.ListingFragmentObserver {

    /**
     * Both models are taken from application-wide instances when the fragment is constructed; the
     * provider type decides which one receives selections.
     */
    private final HistoryModel historyModel = YellApplication.getHistoryModel();
    private final FavouritesModel favouritesModel = YellApplication.getFavouritesModel();

    private ListingFragment listingFragment;
    private ProgressDialog searchProgressDialog;
    private ListingProvider.Type listingProviderType;
    /**
     * Set only when a listing was actually displayed, so onConfigurationChanged reopens only
     * something the user already saw.
     */
    private YMAListing selectedListing;

    public static HistoryFavouritesFragment getInstance(final ListingProvider.Type listingProviderType) {
        HistoryFavouritesFragment frag = new HistoryFavouritesFragment();
        Bundle b = new Bundle();
        b.putSerializable("provider_type", listingProviderType);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments. onSaveInstanceState writes the same
        // "provider_type" key, so the type survives recreation.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        this.listingProviderType = (ListingProvider.Type) bundle.getSerializable("provider_type");
        // Fails at creation if neither bundle carried a provider type.
        ValidationUtils.notNull(listingProviderType, "ListingProviderType was null");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.history_favourites_fragment, viewGroup, false);
        // The child is added only once; on restore or when the pager rebuilds this view the child
        // manager already holds it in biz_list_frame, so adding again would stack a duplicate.
        listingFragment = (ListingFragment) getChildFragmentManager().findFragmentById(R.id.biz_list_frame);
        if (listingFragment == null) {
            listingFragment = ListingFragment.newInstance(listingProviderType);
            getChildFragmentManager().beginTransaction().add(R.id.biz_list_frame, listingFragment).commit();
        } else {
            // An already attached child is pointed at this fragment's provider type instead of
            // being replaced.
            listingFragment.updateProvider(listingProviderType);
        }
        YellApplication.getApplication().setFontRecursive(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("provider_type", listingProviderType);
    }

    @Override
    public void onDestroyView() {
        // The progress dialog is dismissed before the view goes away, so it does not outlive the
        // fragment's window.
        ViewUtils.dismissDialogs(searchProgressDialog);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (selectedListing != null) {
            displayBizDetailsFragment(selectedListing);
        }
    }

    /**
     * Delegates to the child, which exists only once onCreateView has run.
     */
    public void clearCAB() {
        listingFragment.clearCAB();
    }

    /**
     * Allows a YMAListing to be programmatically displayed.
     */
    protected void displayBizDetailsFragment(final YMAListing ymaListing) {
        // Any type other than HISTORY is recorded in the favourites model.
        if (listingProviderType == ListingProvider.Type.HISTORY) {
            historyModel.setSelectedListing(ymaListing);
        } else {
            favouritesModel.setSelectedListing(ymaListing);
        }

        final Intent intent = IntentUtils.newBipIntent(getActivity(), ymaListing, listingProviderType);
        startActivity(intent);
    }

    @Override
    public void beforeDeleteListing() {
    }

    @Override
    public void onListingSelected(YMAListing ymaListing, int listingIndex, boolean isUserSelection) {
        // The single-listing request model is reset on every selection, including ones that open
        // nothing.
        YellApplication.getSingleListingRequestModel().reset();
        // On tablets, programmatic selections also open details, while phones react only to user
        // taps. For example, isUserSelection false on a phone leaves selectedListing unchanged.
        if (YellApplication.isTablet() || isUserSelection) {
            displayBizDetailsFragment(ymaListing);
            selectedListing = ymaListing;
        }
    }

    @Override
    public void beforeLoad(boolean isNewSearch) {
        // Only a new search shows the dialog; loading further pages does not. Any earlier dialog
        // is dismissed first so two never stack.
        if (isNewSearch) {
            ViewUtils.dismissDialogs(searchProgressDialog);
            searchProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.results_list_please_wait));
            searchProgressDialog.setCancelable(true);
            searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the wait finishes the host activity rather than only stopping the
                    // search.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onLoad() {
        ViewUtils.dismissDialogs(searchProgressDialog);
    }

    @Override
    public void onError(int loadedPageNumber) {
        // Errors dismiss the dialog just as a successful load does; the page number is not used.
        ViewUtils.dismissDialogs(searchProgressDialog);
    }

}
