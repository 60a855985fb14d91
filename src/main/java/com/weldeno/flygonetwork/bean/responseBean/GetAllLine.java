/*
 * Holds a line's id with its country and location text, all read-only; the id is a String, not a
 * number.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// One line of region-configs and region-configs/size
public class GetAllLine {
    private String id;
    private String country;
    private String location;

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getLocation() {
        return location;
    }
}
