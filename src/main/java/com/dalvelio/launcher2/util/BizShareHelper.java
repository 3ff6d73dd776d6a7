/*
 * Shows a dialog of apps that can take a share intent, leaves out apps whose package name contains
 * any of the given filter strings, and sends one of two prepared intents to the app the user
 * picks. shareFiltered asks the package manager which activities handle the long intent, trims
 * that list, and passes it to ShareTargetAdapter, which draws each entry's app label and icon. The
 * click handler reads the same list, so dialog positions line up with its entries.
 */
package com.dalvelio.launcher2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvelio.launcher2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a share chooser dialog that can leave out apps by package name.
 */
public class BizShareHelper {

	private BizShareHelper() {
	}
	
	/**
	 * Targets are resolved from the long intent only, so the short intent is sent only to apps
	 * found for the long one. With no filters, every resolved app is listed.
	 */
	public static void shareFiltered(final Activity activity, 
			final Intent intentShareBrowserUrl, 
			final Intent intentShareBipUrl,
			final String title, final String... omitFilter) {
		
		// get all the resolve info of this intent
		final List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intentShareBrowserUrl, 0);
		// filter non relevant ones if any
		if (omitFilter.length > 0) {
			// Matches are collected and removed afterwards, because removing from a list while
			// iterating over it with for-each throws ConcurrentModificationException.
			final List<ResolveInfo> scheduledForRemoval = new ArrayList<ResolveInfo>();
			for (ResolveInfo resolveInfo : resolveInfoList) {
				for (String filter : omitFilter) {
					if (filter != null) {
						String packageName = resolveInfo.activityInfo.packageName;
						if (packageName.contains(filter)) {
							scheduledForRemoval.add(resolveInfo);
							// Stops at the first matching filter, so a target is scheduled for
							// removal only once.
							break;
						}
					}
				}
			}
			resolveInfoList.removeAll(scheduledForRemoval);
		}
		// show dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        final ListAdapter adapter = new ShareTargetAdapter(activity, R.layout.biz_share_dialog_item, resolveInfoList);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int selected) {
		        // default to browser url
		    	Intent intent = intentShareBrowserUrl;
		    	// Targets whose package name contains this literal get the short intent; all other
		    	// targets get the long one.
		    	if (resolveInfoList.get(selected).activityInfo.packageName.contains("facebook")) {
		    		// facebook gets the bip url
		    		intent = intentShareBipUrl;
		    	} 
		    	
		        // Naming the exact activity sends the intent straight to the chosen app without a
		        // system chooser; this changes the shared intent object itself.
		        intent.setClassName(
		        	resolveInfoList.get(selected).activityInfo.packageName,
		        	resolveInfoList.get(selected).activityInfo.name);
		        activity.startActivity(intent);
		        dialog.dismiss();
		    }
		});
        builder.create().show();
	}
	
	/**
	 * Lists share targets with their app label and icon.
	 */
	static class ShareTargetAdapter extends ArrayAdapter<ResolveInfo> {
		private final Activity activity;
		private final int layoutResId;
		private final List<ResolveInfo> targets;
		
		public ShareTargetAdapter(final Activity activity, final int layoutResId, final List<ResolveInfo> targets) {
			super(activity, layoutResId, targets);
			// The adapter keeps the same list it gives to super, so positions in getView match the
			// ones the click handler reads.
			this.targets = targets;
			this.activity = activity;
			this.layoutResId = layoutResId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; otherwise a new one is inflated without a parent.
			if (convertView == null) {
				final LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(layoutResId, null);
			}
			// show the app label
			final TextView title = (TextView) convertView.findViewById(R.id.biz_share_dialog_name);
			// The label and icon come from the application info, so two activities from the same
			// app look the same in the list.
			title.setText(targets.get(position)
					.activityInfo.applicationInfo
					.loadLabel(activity.getPackageManager())
					.toString());
			// set the icon as well
			title.setCompoundDrawablesWithIntrinsicBounds(
					targets.get(position)
					.activityInfo.applicationInfo
					.loadIcon(activity.getPackageManager()),
					null,
					null,
					null);
			return convertView;
		}

	}
}
