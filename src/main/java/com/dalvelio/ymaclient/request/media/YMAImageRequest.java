package com.dalvelio.ymaclient.request.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.ymaclient.BaseResponseCallback;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows getting a bitmap for an instance of {@link YMAMedia} class.
 *
 * @see YMAImageResponse
 */
public class YMAImageRequest extends YMARequest<YMAImageResponse> {

	/**
	 * Options for fitting the requested image into the desired size.
	 */
	public enum Fit {

		/**
		 * The returned image will fit into the desired size and will be padded if needed.
		 */
		FIT_PAD,

		/**
		 * The returned image will fit exactly in the desired size and will be cropped if needed.
		 */
		FIT_CROP,

		/**
		 * The returned image will maintain the original aspect ratio
		 * and will preserve either its original width or height.
		 *
		 * The resulting size may be smaller from the desired size.
		 */
		MAINTAIN_ASPECT_RATIO
	}

	private final YMAMedia media;
	private final Integer requestedWidth;
	private final Integer requestedHeight;
	private final Fit fit;
	private final int quality;

	/**
	 * Creates a request for getting the bitmap representation of the provided
	 * media with the desired width and height specified. The image will
	 * maintain the original ratio.
	 *
	 * <p>
	 * Either of requestedWidth and requestedHeight can be null. In this case,
	 * it is left out of the requested transformation.
	 * </p>
	 *
	 * @param media the media object
	 * @param requestedWidth the desired width (or null)
	 * @param requestedHeight the desired height (or null)
	 */
	public YMAImageRequest(YMAMedia media, Integer requestedWidth, Integer requestedHeight) {
		// Both sizes may be null. MAINTAIN_ASPECT_RATIO adds no "/m:" segment, so the server's
		// default mode applies.
		this(media, requestedWidth, requestedHeight, Fit.MAINTAIN_ASPECT_RATIO);
	}

	/**
	 * Creates a request for getting the bitmap representation of the provided
	 * media with the desired width and height specified. The image will be
	 * resized based on the specified Fit mode, with a quality of 50.
	 *
	 * @param media the media object
	 * @param requestedWidth the desired width
	 * @param requestedHeight the desired height
	 * @param fit the desired fit mode: {@link Fit}
	 */
	public YMAImageRequest(YMAMedia media, Integer requestedWidth, Integer requestedHeight, Fit fit) {
		this(media, requestedWidth, requestedHeight, fit, 50);
	}

	/**
	 * Creates a request for getting the bitmap representation of the provided
	 * media with the desired width and height specified. The image will be
	 * resized based on the specified Fit mode.
	 *
	 * @param media the media object
	 * @param requestedWidth the desired width
	 * @param requestedHeight the desired height
	 * @param fit the desired fit mode: {@link Fit}
	 * @param quality the desired quality of image: [0..100]
	 */
	public YMAImageRequest(YMAMedia media, Integer requestedWidth, Integer requestedHeight, Fit fit, int quality) {
		// quality must be in 0..100 inclusive. media and fit must be non-null, because
		// getServiceUrl and fitSegment dereference them later.
		ValidationUtils.notNull(media);
		ValidationUtils.notNull(fit);
		ValidationUtils.notNull(quality);
		ValidationUtils.isBetweenInclusive(quality, 0, 100);
		this.media = media;
		this.requestedWidth = requestedWidth;
		this.requestedHeight = requestedHeight;
		this.fit = fit;
		this.quality = quality;
	}

	/**
	 * @return the fit
	 */
	public Fit getFit() {
		return fit;
	}

	/**
	 * @return the quality
	 */
	public int getQuality() {
		return quality;
	}

	/**
	 * @return the requestedWidth
	 */
	public Integer getRequestedWidth() {
		return requestedWidth;
	}

	/**
	 * @return the requestedHeight
	 */
	public Integer getRequestedHeight() {
		return requestedHeight;
	}

	@Override
	protected boolean acceptsGzip() {
		return false;
	}

	@Override
	protected Map<String, String> getHeaders() {
		// Asks for any image type, since the response is decoded straight into a Bitmap.
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put("Accept", "image/*");
		return headers;
	}

	@Override
	protected Map<String, String[]> getUnescapedParameters() {
		Map<String, String[]> params = new HashMap<String, String[]>();
		// Non-resizable media get no "t" parameter, so the original thumbnail is fetched and the
		// size, fit and quality are ignored.
		if (media.isResizable()) {
			// builds the transformation, e.g. "tr/w:400/h:200/m:fitcrop/q:50"
			StringBuffer transformation = new StringBuffer();
			transformation.append("tr");
			// A null width or height is left out. For example, width 400, no height and
			// MAINTAIN_ASPECT_RATIO give "tr/w:400/q:50".
			if (requestedWidth != null) {
				transformation.append("/w:").append(Integer.toString(requestedWidth));
			}
			if (requestedHeight != null) {
				transformation.append("/h:").append(Integer.toString(requestedHeight));
			}
			transformation.append(fitSegment(fit));
			transformation.append("/q:").append(Integer.toString(quality));

			params.put("t", new String[] { transformation.toString() });
		}
		return params;
	}

	/**
	 * Only FIT_PAD and FIT_CROP map to a mode segment. Any other value, including
	 * MAINTAIN_ASPECT_RATIO, yields "" so nothing is appended.
	 */
	private String fitSegment(Fit fit) {
		String mode = "";
		switch (fit) {
			case FIT_PAD:
				mode = "/m:fitpad";
				break;
			case FIT_CROP:
				mode = "/m:fitcrop";
				break;
			default: mode = "";
		}
		return mode;
	}

	@Override
	protected boolean isApplicationIdSuppressed() {
		return true;
	}

	@Override
	protected String getUserAgent() {
		return null;
	}
	
	@Override
	protected boolean isSecuredConnection() {
		return false;
	}
	
    @Override
	protected String getServiceUrl() {
    	// The request goes to the thumbnail URL, so getThumbnail() must be non-null.
    	return media.getThumbnail().getUrlString();
    }

	/**
	 * Get the YMAMedia object.
	 *
	 * @return the media object
	 */
	public YMAMedia getYMAMedia() {
		return media;
	}

	@Override
	protected int getPriority() {
		return -10; //lower priority
	}

	@Override
	public Object processData(HttpUrlResponse httpResponse) {
		Bitmap bitmap = null;
		byte[] data = httpResponse.getData();
		if (data != null) {
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
		}
		return bitmap;
	}

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAImageResponse> responseHandler) {
		apiGateway.makeRequest(this, new YmaImageResponseHandler() {

			@Override
			public void handleResponse(YMAImageResponse response) {
				responseHandler.handleResponse(response);
			}

			@Override
			public void handleError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		});
	}

	public abstract class YmaImageResponseHandler extends BaseResponseCallback {

		@Override
		public final void onResponse(HttpUrlResponse httpResponse) {
			// The processed data is the result of processData, so it is either a Bitmap or null.
			Bitmap data = (Bitmap) httpResponse.getProcessedData();
			YMAImageResponse ymaResponse = new YMAImageResponse(media, data);
			handleResponse(ymaResponse);
		}

		public abstract void handleResponse(YMAImageResponse image);
	}
}
