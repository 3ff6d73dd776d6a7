/*
 * Immutable value holding the fields of an account form, built by AuthUpdateFragment and read by
 * AuthValidator and the authentication model. Every field is final and set once in the
 * constructor, and each getter returns its field unchanged. Password and confirmation are kept as
 * separate fields so validateAccount can compare them.
 */
package com.dalvelio.launcher2.auth;

public class YellReviewsAccount {

    private final String userName;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String password;
    private final String confirmation;
    private final boolean terms;

    public YellReviewsAccount(String userName, String firstName, String lastName, String email, String password, String confirmation, boolean terms) {
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.confirmation = confirmation;
        this.terms = terms;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public boolean getTerms() {
        return terms;
    }
}
