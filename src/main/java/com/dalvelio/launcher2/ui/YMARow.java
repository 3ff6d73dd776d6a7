/*
 * Contract for one entry of a listing results list: it renders into a possibly recycled view,
 * names its view type and reacts to clicks and long-presses, with nested hooks for removal and
 * adapter selection checks.
 */
package com.dalvelio.launcher2.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

public interface YMARow {
    public View getView(View recycledView);

    public ViewType getViewType();

    public void setContext(FragmentActivity fragmentActivity);

    public void handleOnClick(View v);

    public void handleLongPress();

    public void cancelLongPress();

    public interface RemoveListener {
        public void remove();
    }

    public interface Adapter {
        public boolean isSelected(YMAListing listing);
    }

    public interface WPAdapter {
        public boolean isSelected(WPAListing listing);
    }

    public enum ViewType {
        LISTING,
        RETRY,
        LOADING_MORE
    }
}
