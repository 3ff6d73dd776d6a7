/*
 * Hosts a ChangeLocationFragment full screen with the action bar hidden. On first creation it adds
 * the fragment; after recreation it finds the restored one. The back key is routed through the
 * fragment while its new location is up.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.ChangeLocationFragment;

public class ChangeLocationActivity extends YellActivity {
	
	private ChangeLocationFragment locationFragment;
	
	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState)
	{
        inflateContent(R.layout.change_location);

		// The action bar is hidden on every creation.
		getSupportActionBar().hide();
		
		if (savedInstanceState == null)
		{
            locationFragment = ChangeLocationFragment.newChangeLocationInstance();

			FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.change_location_fragment_layout, locationFragment);
            ft.commit();
        }
		else
		{
			// After recreation the FragmentManager has restored the fragment, so the field is
			// pointed at it. onKeyDown needs this reference.
			locationFragment = (ChangeLocationFragment) getSupportFragmentManager().findFragmentById(R.id.change_location_fragment_layout);
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean result;
        // While isNewLocationUp is true, back calls moveNewLocationDown and is consumed, so the
        // activity stays open. Otherwise back gets the default handling.
        if (((keyCode == KeyEvent.KEYCODE_BACK) && locationFragment.isNewLocationUp()))
        {
            locationFragment.moveNewLocationDown();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
}
