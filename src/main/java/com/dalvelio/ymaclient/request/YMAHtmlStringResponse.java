package com.dalvelio.ymaclient.request;

import com.dalvelio.ymaclient.YMAResponse;

/*

    YMAHtmlStringResponse as the name suggests, stores the data in String format 

    */
public class YMAHtmlStringResponse extends YMAResponse {

    private final String htmlString;

    YMAHtmlStringResponse(String htmlString) {
        // A null body becomes "", so getHtmlString never returns null.
        this.htmlString = (htmlString == null) ? "" : htmlString;
    }

    public String getHtmlString() {
        return htmlString;
    }
}
