/*
 * Holds one product or promotion as read from JSON, with the field annotations naming the JSON
 * keys; apart from plain accessors, it only substitutes defaults. Several setters turn a null
 * count into 0, and a null or literal "null" wait time into "0". The getter for the last
 * notification time returns "0" for blank, one-character or "null" values, so callers using those
 * accessors get a usable value. Being Serializable lets whole instances go through Java
 * serialization, and toString dumps nearly every field on one line.
 */
package com.midevik.sdk.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Product implements Serializable {

    /**
     * Fixed value, so Java serialization compares this number, instead of one computed from the
     * class's members, when a stored instance is read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key is idProduct, while the accessors are getId and setId.
     */
    @JsonProperty("idProduct")
    private int idProduct;
    /**
     * Kept as one string as received, since nothing in this class splits it into separate ids.
     */
    @JsonProperty("beaconsIds")
    private String beaconsIds;

    /**
     * productType is a primitive int, so it cannot be null and reads 0 when never set.
     */
    @JsonProperty("productType")
    private int productType;
    /**
     * category and categoryId are separate fields set independently, and nothing here checks that
     * they agree.
     */
    @JsonProperty("category")
    private String category;
    /**
     * Integer rather than int, so a missing value stays null; unlike the count setters below, its
     * setter stores null as given.
     */
    @JsonProperty("categoryId")
    private Integer categoryId;
    @JsonProperty("notificationMessage")
    private String notificationMessage;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Prices, discount, points and rating are stored exactly as given, and none is computed from
     * another; for example, the discount is not derived from the two prices.
     */
    @JsonProperty("priceBefore")
    private float priceBefore;
    @JsonProperty("priceNow")
    private float priceNow;
    @JsonProperty("discount")
    private float discount;
    @JsonProperty("points")
    private float points;
    @JsonProperty("rating")
    private float rating;

    /**
     * The JSON key isPriority maps to the field priority, which is read back through isPriority();
     * highlight under the key isHighlight works the same way.
     */
    @JsonProperty("isPriority")
    private boolean priority;

    /**
     * Dates and times in this class are plain strings, with no parsing or format check here.
     */
    @JsonProperty("startDate")
    private String startDate;

    /**
     * Values that pass through its setter never end up null: null, or the text null in any letter
     * case, becomes "0".
     */
    @JsonProperty("timeToWait")
    private String timeToWait;

    @JsonProperty("endDate")
    private String endDate;

    @JsonProperty("termAndConditions")
    private String termAndConditions;
    /**
     * showBefore, showAfter and the other boolean flags are primitives, so they read false when
     * never set.
     */
    @JsonProperty("showBefore")
    private boolean showBefore;
    @JsonProperty("showAfter")
    private boolean showAfter;
    @JsonProperty("isHighlight")
    private boolean highlight;
    @JsonProperty("imageFullScreenUrl")
    private String imageFullScreenUrl;
    @JsonProperty("videoFullScreenUrl")
    private String videoFullScreenUrl;
    @JsonProperty("photoPromo")
    private String photoPromo;
    @JsonProperty("photoQR")
    private String photoQR;
    @JsonProperty("logoMapUrl")
    private String logoMapUrl;
    @JsonProperty("logoUrl")
    private String logoUrl;
    @JsonProperty("storeName")
    private String storeName;
    // Cantidad de votos
    @JsonProperty("voteQuantity")
    private Integer voteQuantity;
    // Cabecera de producto
    private String productHeader;
    // Días de la semana
    @JsonProperty("daysOfWeek")
    private String daysOfWeek;

    // Hora de inicio para mostrar
    @JsonProperty("starHourToShow")
    private String starHourToShow;

    // Hora de fin para mostrar
    @JsonProperty("endHourToShow")
    private String endHourToShow;
    // Frecuencia
    @JsonProperty("frequencyToShow")
    private Integer frequencyToShow;

    // Frecuencia de días x Fecha
    @JsonProperty("datefrequencyToShow")
    private Integer datefrequencyToShow;
    // Limite por usuario
    @JsonProperty("limitForUser")
    private Integer limitForUser;
    // Total para ese usuario
    @JsonProperty("totalSendedToUserQuantity")
    private Integer totalSendedToUserQuantity;
    // Total enviado al usuario en el día
    @JsonProperty("daySendedToUserQuantity")
    private Integer daySendedToUserQuantity;

    // Momento del último envío de notificación
    @JsonProperty("lastNotificationSendedTime")
    private String lastNotificationSendedTime;


    /**
     * Returns idProduct, whose int default means an id that was never set reads as 0, not null.
     */
    public int getId() {
        return idProduct;
    }

    public void setId(int id) {
        this.idProduct = id;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getPriceBefore() {
        return priceBefore;
    }

    public void setPriceBefore(float priceBefore) {
        this.priceBefore = priceBefore;
    }

    public float getPriceNow() {
        return priceNow;
    }

    public void setPriceNow(float priceNow) {
        this.priceNow = priceNow;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String date) {
        this.startDate = date;
    }

    /**
     * Can return null unless the value was stored through setTimeToWait.
     */
    public String getTimeToWait() {
        return timeToWait;
    }

    /**
     * Example: null, "null" and "NULL" all store "0", while "15" is stored as is.
     */
    public void setTimeToWait(String timeToWait) {
        if (timeToWait == null || timeToWait.equalsIgnoreCase("null"))
            this.timeToWait = "0";
        else
            this.timeToWait = timeToWait;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTermAndConditions() {
        return termAndConditions;
    }

    public void setTermAndConditions(String termAndConditions) {
        this.termAndConditions = termAndConditions;
    }

    public boolean isShowBefore() {
        return showBefore;
    }

    public void setShowBefore(boolean showBefore) {
        this.showBefore = showBefore;
    }

    public boolean isShowAfter() {
        return showAfter;
    }

    public void setShowAfter(boolean showAfter) {
        this.showAfter = showAfter;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean isHighlight) {
        this.highlight = isHighlight;
    }

    public String getImageFullScreenUrl() {
        return imageFullScreenUrl;
    }

    public void setImageFullScreenUrl(String imageFullScreenUrl) {
        this.imageFullScreenUrl = imageFullScreenUrl;
    }

    public String getVideoFullScreenUrl() {
        return videoFullScreenUrl;
    }

    public void setVideoFullScreenUrl(String videoFullScreenUrl) {
        this.videoFullScreenUrl = videoFullScreenUrl;
    }

    public String getPhotoPromo() {
        return photoPromo;
    }

    public void setPhotoPromo(String photoPromo) {
        this.photoPromo = photoPromo;
    }

    public String getPhotoQR() {
        return photoQR;
    }

    public void setPhotoQR(String photoQR) {
        this.photoQR = photoQR;
    }

    public String getLogoMapUrl() {
        return logoMapUrl;
    }

    public void setLogoMapUrl(String logoMapUrl) {
        this.logoMapUrl = logoMapUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * May be null, because its setter stores whatever it gets.
     */
    public Integer getVoteQuantity() {
        return voteQuantity;
    }

    public void setVoteQuantity(Integer voteQuantity) {
        this.voteQuantity = voteQuantity;
    }

    /**
     * productHeader has no JSON key annotation, unlike the fields around it, and toString leaves
     * it out.
     */
    public String getProductHeader() {
        return productHeader;
    }

    public void setProductHeader(String productHeader) {
        this.productHeader = productHeader;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getStarHourToShow() {
        return starHourToShow;
    }

    public void setStarHourToShow(String starHourToShow) {
        this.starHourToShow = starHourToShow;
    }

    public String getEndHourToShow() {
        return endHourToShow;
    }

    public void setEndHourToShow(String endHourToShow) {
        this.endHourToShow = endHourToShow;
    }

    public Integer getFrequencyToShow() {
        // Can be null unless the value was stored through setFrequencyToShow, which stores 0 for
        // null.
        return frequencyToShow;
    }

    /**
     * Null becomes 0, so right after this setter runs the getter returns a number;
     * datefrequencyToShow, limitForUser and both sent-quantity setters behave the same way.
     */
    public void setFrequencyToShow(Integer frequencyToShow) {
        if (frequencyToShow == null)
            this.frequencyToShow = 0;
        else
            this.frequencyToShow = frequencyToShow;
    }

    public Integer getDatefrequencyToShow() {
        return datefrequencyToShow;
    }

    public void setDatefrequencyToShow(Integer datefrequencyToShow) {
        if (datefrequencyToShow == null)
            this.datefrequencyToShow = 0;
        else
            this.datefrequencyToShow = datefrequencyToShow;
    }

    public Integer getLimitForUser() {
        return limitForUser;
    }

    /**
     * Stores 0 in place of null, whereas the categoryId and voteQuantity setters keep null.
     */
    public void setLimitForUser(Integer limitForUser) {
        if (limitForUser == null)
            this.limitForUser = 0;
        else
            this.limitForUser = limitForUser;
    }

    /**
     * May return null, since setCategoryId passes null through.
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getBeaconsIds() {
        return beaconsIds;
    }

    public void setBeaconsIds(String beaconsIds) {
        this.beaconsIds = beaconsIds;
    }

    public Integer getTotalSendedToUserQuantity() {
        return totalSendedToUserQuantity;
    }

    public void setTotalSendedToUserQuantity(Integer totalSendedToUserQuantity) {
        if (totalSendedToUserQuantity == null)
            this.totalSendedToUserQuantity = 0;
        else
            this.totalSendedToUserQuantity = totalSendedToUserQuantity;
    }

    public Integer getDaySendedToUserQuantity() {
        return daySendedToUserQuantity;
    }

    /**
     * Null becomes 0, and any other value, including a negative one, is stored unchanged.
     */
    public void setDaySendedToUserQuantity(Integer daySendedToUserQuantity) {
        if (daySendedToUserQuantity == null)
            this.daySendedToUserQuantity = 0;
        else
            this.daySendedToUserQuantity = daySendedToUserQuantity;
    }

    /**
     * Returns "0" when the stored value is null, empty, one character long, or the text null in
     * any letter case; otherwise it returns the stored string. Example: "" and "7" give "0",
     * "Null" gives "0", and "12:30" is returned as "12:30".
     */
    public String getLastNotificationSendedTime() {
        if (lastNotificationSendedTime == null || lastNotificationSendedTime.length() <= 1
                || lastNotificationSendedTime.equalsIgnoreCase("null"))
            return "0";
        return lastNotificationSendedTime;
    }

    public void setLastNotificationSendedTime(String lastNotificationSendedTime) {
        // Stores the raw value, because the substitution to "0" happens only when reading through
        // the getter.
        this.lastNotificationSendedTime = lastNotificationSendedTime;
    }

    /**
     * Reads the fields directly, so it can show null where the accessors give "0": a
     * lastNotificationSendedTime of null prints as null, though the getter returns "0". Integer
     * fields that were never set also print as null.
     */
    @Override
    public String toString() {
        return "Product[idProduct:" + idProduct + "," +
                "beaconsIds:" + beaconsIds + "," +
                "productType:" + productType + "," +
                "category:" + category + "," +
                "categoryId:" + categoryId + "," +
                "notificationMessage:" + notificationMessage + "," +
                "title:" + title + "," +
                "description:" + description + "," +
                "imageUrl:" + imageUrl + "," +
                "priceBefore:" + priceBefore + "," +
                "priceNow:" + priceNow + "," +
                "discount:" + discount + "," +
                "points:" + points + "," +
                "rating:" + rating + "," +
                "isPriority:" + priority + "," +
                "startDate:" + startDate + "," +
                "timeToWait:" + timeToWait + "," +
                "endDate:" + endDate + "," +
                "termAndConditions:" + termAndConditions + "," +
                "showBefore:" + showBefore + "," +
                "showAfter:" + showAfter + "," +
                "isHighlight:" + highlight + "," +
                "imageFullScreenUrl:" + imageFullScreenUrl + "," +
                "videoFullScreenUrl:" + videoFullScreenUrl + "," +
                "photoPromo:" + photoPromo + "," +
                "photoQR:" + photoQR + "," +
                "logoMapUrl:" + logoMapUrl + "," +
                "logoUrl:" + logoUrl + "," +
                "storeName:" + storeName + "," +
                "voteQuantity:" + voteQuantity + "," +
                "daysOfWeek:" + daysOfWeek + "," +
                "starHourToShow:" + starHourToShow + "," +
                "endHourToShow:" + endHourToShow + "," +
                "frequencyToShow:" + frequencyToShow + "," +
                "datefrequencyToShow:" + datefrequencyToShow + "," +
                "limitForUser:" + limitForUser + "," +
                "totalSendedToUserQuantity:" + totalSendedToUserQuantity + "," +
                "daySendedToUserQuantity:" + daySendedToUserQuantity + "," +
                "lastNotificationSendedTime:" + lastNotificationSendedTime + "]";
    }
}
