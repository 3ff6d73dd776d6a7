package com.dalvelio.ymaclient.request.media;

import android.graphics.Bitmap;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

/**
 * Pairs the requested media with the decoded bitmap. Only classes in this package can create it.
 */
public class YMAImageResponse extends YMAResponse {
	private final YMAMedia image;
	private final Bitmap bitmap;

	YMAImageResponse(YMAMedia image, Bitmap bitmap) {
		this.image = image;
		this.bitmap = bitmap;
	}

	/**
	 * Get the requested image, which was used to create this response
	 *
	 * @return the requested image
	 */
	public YMAMedia getImage() {
		return image;
	}

	/**
	 * 
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		// May be null if the body was empty or was not a decodable image.
		return bitmap;
	}

}
