/*
 * Shows a listing's media as full-screen swipeable images. The listing comes from the
 * ListingPointer passed under "listing_pointer", and the pager opens at the index under
 * BUNDLE_KEY_SELECTED_INDEX. Each page inflates an element layout and shows a progress view. It
 * then loads the image through Picasso into a Target. When the bitmap arrives, the Target reveals
 * the image and adds a play button for playable media. Page changes and screen resumes are logged
 * to analytics.
 */
package com.dalvelio.launcher2.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.image.ImageUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

/**
 * The Business Image Browser activity
 */
public class BizImageBrowser extends YellFragmentActivity {
    public static final String BUNDLE_KEY_IMAGES = "images";
    /**
     * Index of the page shown first. It defaults to 0 when the extra is absent.
     */
    public static final String BUNDLE_KEY_SELECTED_INDEX = "selected_index";

    /**
     * Requested image size, passed to AppUtils.toUri and capped in onCreateAppInitialised.
     */
    private int imageHeight;
    private int imageWidth;
    private final Analytics analytics = YellApplication.getAnalytics();
    private YMAListing listing;
	private ListingPointer listingPointer;
    /**
     * Keyed by page position. Instantiating a position again overwrites its earlier Target.
     */
    private final SparseArray<Target> targets = new SparseArray<>();

    class BizImageBrowserPagerAdapter extends PagerAdapter
    {
        private BizImageBrowserPagerAdapter()
        {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public void startUpdate(ViewGroup container)
        {
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
        }

        @Override
        public int getCount()
        {
            return CollectionUtils.getSize(listing.getMedia());
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
			// The image stays hidden and the progress view visible until the Target receives a
			// bitmap.
			final YMAMedia media = listing.getMedia().get(position);
            final FrameLayout layout = (FrameLayout) ViewGroup.inflate(BizImageBrowser.this, R.layout.biz_image_browser_element, null);
            final ImageView image = (ImageView) layout.findViewById(R.id.image);
            final View progress = layout.findViewById(R.id.image_browser_progress);
            progress.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            final Picasso mPicasso = Picasso.with(BizImageBrowser.this);
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    // Runs once Picasso delivers the bitmap. The image is shown, the play button
                    // is added for playable media, and progress becomes INVISIBLE, so it keeps its
                    // space in the layout.
                    image.setImageBitmap(bitmap);
                    image.setVisibility(View.VISIBLE);
                    addPlayButton(media, layout);
                    progress.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                }
            };
            // Targets are held here so Picasso's weak reference to them is not collected
            targets.put(position, target);
            // The URI is built from the media and the capped size. The load goes into the Target
            // stored just above for this position.
            mPicasso
                    .load(AppUtils.toUri(media, imageWidth, imageHeight))
                    .into(targets.get(position));

            // The inflated layout is both the page view and the key object, which is why
            // isViewFromObject compares by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

    }

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState)
    {
        setContentView(R.layout.biz_image_browser);

		listingPointer = getIntent().getParcelableExtra("listing_pointer");
		listing = listingPointer != null ? listingPointer.getListing() : null;

        final int selectedIndex = getIntent().getIntExtra(BUNDLE_KEY_SELECTED_INDEX, 0);
        // The size is capped at 1200 by 800. For example, a 1080 by 1920 screen requests 1080 by
        // 800, and a 1440 by 2560 screen requests 1200 by 800.
        imageWidth = Math.min(AppUtils.getScreenWidth(), 1200);
        imageHeight = Math.min(AppUtils.getScreenHeight(), 800);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.imageBrowserViewPager);
        viewPager.setAdapter(new BizImageBrowserPagerAdapter());
        // The initial page is set before the listener is added, so opening at selectedIndex is not
        // logged as a scroll.
        viewPager.setCurrentItem(selectedIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change logs the whole listing, not the position reached.
                analytics.onClickImageBrowserScroll(listing);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        analytics.mediaBrowserScreenShown();
    }

    /**
     * Adds the overlay only when media.isPlayable() is true. ImageUtils receives the
     * listingPointer along with the media.
     */
    private void addPlayButton(final YMAMedia media, final FrameLayout layout) {
        if (media.isPlayable()) {
            ImageUtils.addPlayButton(this, layout, media, listingPointer);
        }
    }
}
