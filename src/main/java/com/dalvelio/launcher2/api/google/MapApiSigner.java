/*
 * Signs Maps web-service URLs with an HMAC-SHA1 of their path and query. The constructor decodes
 * the URL-safe Base64 secret once, signRequest appends client, optional channel and signature, and
 * generateSignature computes the URL-safe Base64 digest.
 */
package com.dalvelio.launcher2.api.google;

import android.util.Base64;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MapApiSigner {

	private static final String LOG_TAG = MapApiSigner.class.getName();

	private final byte[] signingKey;
	private final String clientId;
	private final String channelId;

	public MapApiSigner(String clientId, String mapsSecret, String channelId) {
		this.clientId = clientId;
		this.signingKey = decodeSigningKey(mapsSecret);
		this.channelId = channelId;
	}

	private byte[] decodeSigningKey(String signingKey) {
		return Base64.decode(StringUtils.toBytes(urlSafeToStandard(signingKey)), Base64.DEFAULT);
	}

	public String signRequest(String originalUrl) {
		if (!originalUrl.startsWith("https://maps.googleapis.com")) {
			return originalUrl;
		}

		StringBuffer requestToSign = new StringBuffer();

		// The request to sign is the canonical request. Substitutes the host, scheme, and port
		// with "", per google's instructions
		requestToSign.append(originalUrl.substring("https://maps.googleapis.com".length()));

		// The client and channel must be appended before signing because they are part of the
		// signed text.
		requestToSign.append("&client=").append(clientId);
		
		if (StringUtils.isNotBlank(channelId)) {
			requestToSign.append("&channel=").append(channelId);
		}

		try {
			String signature = generateSignature(requestToSign.toString());
			requestToSign.append("&signature=").append(signature);
		} catch (Exception e) {
			// Any signing failure degrades to the unsigned URL rather than throwing, so the
			// request still goes out.
			Logger.error(LOG_TAG, "Failed to sign request for maps. Will return request unmodified.", e);
			return originalUrl;
		}

		// signed request = Scheme, Host, Port + request to sign
		return String.format("%s%s", "https://maps.googleapis.com", requestToSign.toString());
	}

	protected String generateSignature(String requestToSign) throws NoSuchAlgorithmException, InvalidKeyException {
		SecretKeySpec commonsSigningKey = new SecretKeySpec(signingKey, "HmacSHA1");
		Mac signingMac = Mac.getInstance("HmacSHA1");
		signingMac.init(commonsSigningKey);
		// NO_WRAP keeps line breaks out of the signature, which would otherwise break the query
		// string.
		String rawSignature = StringUtils.toString(Base64.encode(signingMac.doFinal(requestToSign.getBytes()), Base64.NO_WRAP));
		String urlSafeSig = standardToUrlSafe(rawSignature);
		return urlSafeSig;
	}

	private String urlSafeToStandard(String signingKey) {
		return signingKey.replace('-', '+').replace('_', '/');
	}

	private String standardToUrlSafe(String signingKey) {
		return signingKey.replace('+', '-').replace('/', '_');
	}
}
