/*
 * Plain record of one beacon event, mapped to JSON through field annotations: the beacon UUID, a
 * product id, and a date and an uptime kept as strings with no parsing. Each field has a plain
 * getter and setter.
 */
package com.midevik.sdk.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class BeaconActivity {

    @JsonProperty("uuidBeacon")
    private String uuidBeacon;

    /**
     * Long, so an absent id can stay null, while Product keeps its id as an int.
     */
    @JsonProperty("idProduct")
    private Long idProduct;

    @JsonProperty("date")
    private String date;

    @JsonProperty("uptime")
    private String uptime;

    public String getUuidBeacon() {
        return uuidBeacon;
    }

    public void setUuidBeacon(String uuidBeacon) {
        this.uuidBeacon = uuidBeacon;
    }

    public Long getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(Long idProduct) {
        this.idProduct = idProduct;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }
}
