/*
 * Pairs a pageType with its pageUrl; both are read-only Strings.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// One H5 page of h5-page
public class H5Data {
    private String pageType;
    private String pageUrl;

    public String getPageType() {
        return pageType;
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
