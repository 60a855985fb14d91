package com.weldeno.flygonetwork.bean;

// One row of UseAdapter: a title or a link with its icon
public class UseBean {
    private String name;
    private int res;
    private int viewType;

    public String getName() {
        return name;
    }

    public int getRes() {
        return res;
    }

    public int getViewType() {
        return viewType;
    }
}
