package com.dalvelio.launcher2.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

import java.io.ByteArrayInputStream;

/**
 * Helpers that decode images at a reduced size, scale them to cover a target box and crop them to
 * it.
 */
public final class ImageUtils {

  private ImageUtils() {
  }

  /**
   * Returns a power of two so that at least one halved dimension fits within the request. For example,
   * 4000x3000 with a 1000x750 request gives halves of 2000x1500, which fit at 2, so the image
   * decodes at 2000x1500. That keeps each side at or above the request.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
      int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Double inSampleSize until either halved dimension fits within the requested
      // height or width.
      while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /**
   * Crops a centred reqWidth x reqHeight region and recycles the source. For example, 1200x800
   * cropped to 1000x800 gives an x offset of 600 - 500 = 100. A side no larger than requested is
   * kept whole. When both offsets are zero, the source is returned as it is and is not recycled.
   */
  public static Bitmap cropBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight) {
    int width = 0;
    int height = 0;
    if (srcBitmap.getWidth() > reqWidth) {
      width = srcBitmap.getWidth() / 2 - reqWidth / 2;
    }
    if (srcBitmap.getHeight() > reqHeight) {
      height = srcBitmap.getHeight() / 2 - reqHeight / 2;
    }
    if (srcBitmap.getWidth() <= reqWidth) {
      reqWidth = srcBitmap.getWidth();
    }
    if (srcBitmap.getHeight() <= reqHeight) {
      reqHeight = srcBitmap.getHeight();
    }
    if (width + height != 0) {
      Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, width, height, reqWidth, reqHeight);
      srcBitmap.recycle();
      srcBitmap = newBitmap;
    }
    return srcBitmap;
  }

  /**
   * Scales to cover the box while keeping the aspect ratio, then recycles the source, so callers
   * must use only the result. For example, 2000x1500 to 1000x1000 compares 1500/1000 = 1.5 with
   * 2000/1000 = 2 exactly and gives 1333x1000. Both requested sizes and both source sizes must be
   * non-zero.
   */
  public static Bitmap scaleBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight) {
    if ((long) srcBitmap.getHeight() * reqWidth > (long) srcBitmap.getWidth() * reqHeight) {
      reqHeight = (srcBitmap.getHeight() * reqWidth / srcBitmap.getWidth());
    } else {
      reqWidth = (srcBitmap.getWidth() * reqHeight / srcBitmap.getHeight());
    }
    Bitmap newBitmap = Bitmap.createScaledBitmap(srcBitmap, reqWidth, reqHeight, false);
    srcBitmap.recycle();
    return newBitmap;
  }

  public static Bitmap loadHomeImageBitmap(Resources resources, int res, int reqWidth,
      int reqHeight) {
    // Sampling first keeps the decoded bitmap small, scaling then covers the box, and cropping
    // trims it to the exact size.
    Bitmap srcBitmap = decodeSampledBitmapFromResource(resources, res,
        reqWidth, reqHeight);
    srcBitmap = scaleBitmap(srcBitmap, reqWidth, reqHeight);
    return cropBitmap(srcBitmap, reqWidth, reqHeight);
  }

  public static Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight) {
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // This bounds-only pass fills outWidth/outHeight without allocating pixels. The stream is used
    // up, so a new one is made for the real decode.
    BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);

    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
  }

  public static Bitmap decodeSampledBitmapFromResource(Resources resources, int res,
      int reqWidth, int reqHeight) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(resources, res, options);

    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    // Decode bitmap with inSampleSize set
    options.inScaled = false;
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(resources, res, options);
  }

  public static void addPlayButton(final Context context, FrameLayout layout,
      final YMAMedia media, final ListingPointer listingPointer) {
    // Call this once per layout: findViewById returns the first play_button it finds.
    ImageView.inflate(context, R.layout.play_button, layout);
    ImageView playButton = (ImageView) layout.findViewById(R.id.play_button);
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        context.startActivity(
            IntentUtils.newPlayVideoIntent(context, media.getUrl().getUrlString(),
                listingPointer));
      }
    });
  }

}
