/*
 * Shows one page of an image gallery. newInstance stores the page index, the media item and the
 * listing pointer in the fragment's arguments, and onCreate reads them back. onCreateView inflates
 * a thumbnail layout in a loading state and asks Picasso to fetch the media image into a Target.
 * When the bitmap arrives, the Target reveals the image, shows the play button for playable media,
 * and hides the spinner. Tapping the image opens the image browser at this page's index for the
 * same listing.
 */
package com.dalvelio.launcher2.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

public class GalleryViewPagerFragment extends Fragment {
    public static final String BUNDLE_INDEX = "index";
    public static final String BUNDLE_YMAMEDIA = "ymamedia";
    public static final String BUNDLE_LISTING_POINTER = "listing_pointer";
    private int index;
    private YMAMedia ymaMedia;
    private ListingPointer listingPointer;
    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local anonymous Target
     * could be garbage-collected before onBitmapLoaded runs.
     */
    private Target target;

    public GalleryViewPagerFragment() {
    }

    /**
     * Values travel in the argument Bundle so the system can rebuild the fragment with the
     * no-argument constructor and onCreate can still read them back.
     */
    public static GalleryViewPagerFragment newInstance(int index, YMAMedia ymaMedia, ListingPointer listingPointer) {
        GalleryViewPagerFragment fragment = new GalleryViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_INDEX, index);
        args.putParcelable(BUNDLE_YMAMEDIA, ymaMedia);
        args.putParcelable(BUNDLE_LISTING_POINTER, listingPointer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was built through newInstance, because a fragment made with
        // the bare constructor has no arguments to read.
        index = getArguments().getInt(BUNDLE_INDEX);
        ymaMedia = getArguments().getParcelable(BUNDLE_YMAMEDIA);
        listingPointer = getArguments().getParcelable(BUNDLE_LISTING_POINTER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bip_thumbnail, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        final View progressBar = view.findViewById(R.id.progress_bar);
        // The page starts in the loading state. INVISIBLE rather than GONE keeps the image and
        // play button's layout space, so nothing shifts when the bitmap arrives.
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.play_button).setVisibility(View.INVISIBLE);

        final Picasso picasso = Picasso.with(getActivity());
        // Picasso's debug indicators are turned on only when the app's test mode setting is on.
        picasso.setDebugging(YellApplication.getSettingsModel().isTestModeEnabled());
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setVisibility(View.VISIBLE);
                // The play overlay appears only after a successful load and only for media that
                // reports itself playable.
                if (ymaMedia.isPlayable()) {
                    view.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            // A failed load changes no views, so the progress bar stays visible.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Both sizes come from dimension resources in pixels and are passed with the media to
        // AppUtils.toUri to build the request URI.
        int width = getResources().getDimensionPixelSize(R.dimen.bip_gallery_image_width);
        int height = getResources().getDimensionPixelSize(R.dimen.bip_gallery_image_height);
        picasso.load(AppUtils.toUri(ymaMedia, width, height)).into(target);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentUtils.newImageBrowserIntent(getActivity(), index, listingPointer));
            }
        });

        return view;
    }
}
