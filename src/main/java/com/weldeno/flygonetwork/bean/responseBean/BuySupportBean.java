package com.weldeno.flygonetwork.bean.responseBean;

import java.util.List;

// data of price-packages/support-info: the lines a package size supports and those it does not
public class BuySupportBean {
    private List<String> support;
    private List<String> unsupport;

    public List<String> getSupport() {
        return support;
    }

    public List<String> getUnsupport() {
        return unsupport;
    }
}
