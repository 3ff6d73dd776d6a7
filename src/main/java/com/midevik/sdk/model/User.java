/*
 * Plain record of a user mapped to JSON: each field carries an annotation with its JSON key, and
 * the accessors use those key-style names (getId, getName, getEmail, getGender, getTags) rather
 * than the userX field names. No validation or defaulting is done.
 */
package com.midevik.sdk.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class User {

    @JsonProperty("id")
    private int userId;
    @JsonProperty("name")
    private String userName;
    @JsonProperty("email")
    private String userEmail;
    @JsonProperty("gender")
    private String userGender;
    /**
     * Tags stay as one string, and nothing here splits them.
     */
    @JsonProperty("tags")
    private String userTags;

    public String getGender() {
        return userGender;
    }

    public void setGender(String userGender) {
        this.userGender = userGender;
    }

    public int getId() {
        return userId;
    }

    public void setId(int id) {
        this.userId = id;
    }

    public String getName() {
        return userName;
    }

    public void setName(String name) {
        this.userName = name;
    }

    public String getEmail() {
        return this.userEmail;
    }

    public void setEmail(String email) {
        this.userEmail = email;
    }

    public String getTags() {
        return this.userTags;
    }

    public void setTags(String tags) {
        this.userTags = tags;
    }

}
