/*
 * Holds one package with its price and description in two forms each, a plain field and a USD
 * field. Only select has a setter.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// One price package of price-packages/region; select is the list's own mark
public class BuyRegionBean {
    private int id;
    private String name;
    private String size;
    private float discountPrice;
    private float discountUSDPrice;
    private String description;
    private String usdDescription;
    private String tag;
    /**
     * Defaults to false, so a freshly read package stays unchosen until setSelect(true).
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public float getDiscountUSDPrice() {
        return discountUSDPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getUsdDescription() {
        return usdDescription;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
