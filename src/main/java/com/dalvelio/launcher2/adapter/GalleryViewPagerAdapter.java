/*
 * Supplies a ViewPager with one GalleryViewPagerFragment per media item, giving each fragment its
 * index, its media item and the shared listing pointer. The page count follows the list's current
 * size, so an empty list yields no pages.
 */
package com.dalvelio.launcher2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvelio.launcher2.fragment.GalleryViewPagerFragment;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

import java.util.List;

public class GalleryViewPagerAdapter extends FragmentPagerAdapter {
	private List<YMAMedia> mediaList;
	private final ListingPointer listingPointer;

	public GalleryViewPagerAdapter(FragmentManager fm, List<YMAMedia> mediaList,
			ListingPointer listingPointer) {
		super(fm);
		this.mediaList = mediaList;
		this.listingPointer = listingPointer;
	}

	@Override
	public Fragment getItem(int index) {
	    return GalleryViewPagerFragment.newInstance(index, mediaList.get(index), listingPointer);
	}


	@Override
	public int getCount() {
		return mediaList.size();
	}
}
