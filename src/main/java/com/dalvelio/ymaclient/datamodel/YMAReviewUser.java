/*
 * Holds a reviewer's account details and builds them from a UserInfo record rather than from JSON.
 * The builder copies the subject id, preferred username, email, given and family names, and the
 * address's locality and postal code, then marks the user as confirmed. equals and hashCode
 * compare the user id only. Unlike the other data models here, it does not extend YMADataModel and
 * its fields are not final.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.ymaclient.datamodel.keycloak.UserInfo;

public class YMAReviewUser {

    private String userId;
    private String username;
    private String email;
    private String firstname;
    private String lastname;
    private String city;
    private String postcode;
    private boolean confirmed;

    /**
     * Leaves every field null and confirmed false; equals and hashCode need userId set, which this
     * constructor does not do.
     */
    public YMAReviewUser(){}

    public YMAReviewUser(String userId, String username, String email, String firstname, String lastname, String city, String postcode, boolean confirmed) {
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.city = city;
        this.postcode = postcode;
        this.confirmed = confirmed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof YMAReviewUser)) return false;
        YMAReviewUser other = (YMAReviewUser) o;
        return userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public static class YMAReviewUserBuilder {

        //Fields
        private static final String JSON_USER_ID = "id";
        private static final String JSON_USERNAME = "username";
        private static final String JSON_EMAIL = "email";
        private static final String JSON_FIRSTNAME = "firstname";
        private static final String JSON_LASTNAME = "lastname";
        private static final String JSON_CITY = "city";
        private static final String JSON_POSTCODE = "postcode";
        private static final String JSON_CONFIRMED = "confirmed";

        private final String userId;
        private final String username;
        private final String email;
        private final String firstname;
        private final String lastname;
        private final String city;
        private final String postcode;
        private final boolean confirmed;

        public YMAReviewUserBuilder(UserInfo userInfo) {
            // The user id comes from the UserInfo subject, and equals and hashCode later rely on
            // this value.
            this.userId = userInfo.getSub();
            this.username = userInfo.getPreferredUsername();
            this.email = userInfo.getEmail();
            this.firstname = userInfo.getGivenName();
            this.lastname = userInfo.getFamilyName();

            // A missing address leaves both city and postcode null instead of throwing; getAddress
            // is called again for each field.
            this.city = userInfo.getAddress() != null ? userInfo.getAddress().getLocality() : null;
            this.postcode = userInfo.getAddress() != null ? userInfo.getAddress().getPostalCode() : null;


            // Every user built from a UserInfo is marked confirmed; no input sets it to false.
            this.confirmed = true;
        }

        public YMAReviewUser build() {
            return new YMAReviewUser(userId, username, email, firstname, lastname, city, postcode, confirmed);
        }
    }
}
