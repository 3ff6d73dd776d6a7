package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.ymaclient.YMAResponse;

/**
 * Response carrying a successful result of a logout operation.
 * The response content doesn't hold any data upon success.
 * 
 */
public class YMALogOutResponse extends YMAResponse {
}
