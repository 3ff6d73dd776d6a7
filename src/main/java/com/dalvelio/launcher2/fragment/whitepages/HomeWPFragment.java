/*
 * Base for the white-pages search tabs. It holds the tab from the arguments, the location-filter
 * flag the subclasses toggle, and shared helpers for the missing-input dialog and the location
 * string sent with a search. Subclasses implement isDataOk and call needInfoDialog when it fails.
 */
package com.dalvelio.launcher2.fragment.whitepages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ToggleButton;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.whitepages.HomeWPActivity;
import com.dalvelio.launcher2.fragment.YellFragment;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.tracking.Analytics;

public abstract class HomeWPFragment extends YellFragment {
    public static final String BUNDLE_KEY_TAB = "tab";


    private HomeWPActivity.Tab tab;

    /**
     * Both come from application-wide accessors when the fragment is constructed, so every tab
     * shares the same location model.
     */
    protected final Analytics analytics = YellApplication.getAnalytics();
    protected final LocationModel locationModel = YellApplication.getLocationModel();

    /**
     * Starts off; subclasses flip it from their location icon, and getLocationForSearch reads it.
     */
    protected Boolean locationEnabled = false;
    protected ToggleButton toggle;


    private AlertDialog errorDialog;

    public abstract boolean isDataOk();

    /**
     * Not cancelable, so only OK closes it; the reference is dropped there.
     */
    protected void needInfoDialog(int resId) {
        errorDialog = new AlertDialog.Builder(getActivity())
                .setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        errorDialog = null;
                    }
                })
                .create();
        errorDialog.show();
    }


    public String getLocationForSearch() {
        // Returns an empty string when filtering is off or the location equals the configured
        // country name, so a country-wide location adds no narrowing; e.g. enabled with a town
        // returns the town.
        return (locationEnabled && !isSearchCountry(locationModel.getLocationForWhitePages())) ? locationModel.getLocationForWhitePages() : "";
    }


    private boolean isSearchCountry(final String location){
        return StringUtils.areEquals(location, YellApplication.getConfig().getCountryName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = getArguments();
        // Expects the tab under BUNDLE_KEY_TAB, as the subclasses' newInstance methods store it.
        setTab((HomeWPActivity.Tab) b.getSerializable(BUNDLE_KEY_TAB));
    }

    public HomeWPActivity.Tab getTab() {
        return tab;
    }

    public void setTab(HomeWPActivity.Tab tab) {
        this.tab = tab;
    }

    public LocationModel getLocationModel() {
        return locationModel;
    }
}
