/*
 * Base for secured requests that authenticate with a bearer token, added as the Authorization
 * header on top of the inherited headers.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.util.StringUtils;

import java.util.Map;

public abstract class YMABearerRequest<R extends YMAResponse> extends YMASecuredRequest<R> {

    private final String accessToken;
    
    public YMABearerRequest(final String accessToken){
        // A null or blank token is rejected at construction, so every instance holds a non-blank
        // token.
        if (StringUtils.isBlank(accessToken)) {
          throw new IllegalArgumentException(String.format("accessToken can't be blank or null: accessToken = '%s'", accessToken));
        }
      this.accessToken = accessToken;
    }
    @Override
    protected boolean isSecuredConnection(){
        return true;
    }
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headerMap = super.getHeaders();
        // Writes into the map returned by super.getHeaders(), so any Authorization entry already
        // there is replaced.
        headerMap.put("Authorization","Bearer "+accessToken);
        
        return headerMap;
    }

}
