/*
 * A plain holder of a row's name and res value, set and read through its accessors, with nothing
 * computed.
 */
package com.weldeno.flygonetwork.bean;

// One row of the side menu
public class HomeLeftBean {
    private String name;
    private int res;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
