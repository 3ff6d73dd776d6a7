/*
 * Base class for the app's fragments. Options-menu selections are forwarded to the hosting
 * activity, addToHistory is an empty hook, and helpers return a tag from the runtime class name
 * and the application object.
 */
package com.dalvelio.launcher2.fragment;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.ymaclient.datamodel.YMAListing;

public class YellFragment extends Fragment {

  protected void addToHistory(final YMAListing listing) {}

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    return getActivity().onOptionsItemSelected(item);
  }

  public final String getIdentifierTag() {
    return getClass().getName();
  }

  public YellApplication getApplication() {
    return ((YellApplication) getActivity().getApplication());
  }
}
