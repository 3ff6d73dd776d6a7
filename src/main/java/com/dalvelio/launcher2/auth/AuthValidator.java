/*
 * Checks auth form input locally and returns localised messages, one per failed rule, in the order
 * the rules are checked; an empty list means the input passed. validateAccount covers sign-up and
 * validateUpdateAccount only names and email. validateChangePasswordAccount covers the new
 * password and its confirmation, validateEmailAccount a lone email, and validateLogin two minimum
 * lengths. No method stops at the first failure, so one input can yield several messages.
 */
package com.dalvelio.launcher2.auth;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthValidator {

    /**
     * Bounds are inclusive: a password of 4 to 15 characters passes, so 'abc' (3 characters) and
     * any 16-character password each fail one rule.
     */
    public static final int MIN_PASSWORD_LENGTH = 4;
    public static final int MAX_PASSWORD_LENGTH = 15;
    public static final int MIN_FIRST_NAME_LENGTH = 2;
    public static final int MIN_LAST_NAME_LENGTH = 2;

    public static List<String> validateAccount(YellReviewsAccount account) {
        List<String> messages = new ArrayList<String>();

        if (account.getFirstName().length() < MIN_FIRST_NAME_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_firstname_min_lenght, MIN_FIRST_NAME_LENGTH));
        }

        if (account.getLastName().length() < MIN_LAST_NAME_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_lastname_min_lenght, MIN_LAST_NAME_LENGTH));
        }

        if (StringUtils.isBlank(account.getEmail()) || !account.getEmail().matches("^([a-zA-Z0-9'_\\.\\-\\+])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_email));
        }

        if (account.getPassword().length() < MIN_PASSWORD_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_length, MIN_PASSWORD_LENGTH));
        }

        if (account.getPassword().length() > MAX_PASSWORD_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_max_password_length, MAX_PASSWORD_LENGTH));
        }

        // The + quantifier makes an empty password fail this rule as well as the length rule, so
        // '' yields both messages; 'pass word' is within the length range but fails this rule
        // because of the space.
        if (!account.getPassword().matches("[a-zA-Z0-9]+")) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_character));
        }

        // equals is case-sensitive, so 'Abcd' and 'abcd' count as a mismatch.
        if (!account.getPassword().equals(account.getConfirmation())) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_match));
        }

        if (!account.getTerms()) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_terms_uncheck));
        }

        return messages;
    }


    public static List<String> validateUpdateAccount(YellReviewsAccount account) {
        List<String> messages = new ArrayList<String>();

        if (account.getFirstName().length() < MIN_FIRST_NAME_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_firstname_min_lenght, MIN_FIRST_NAME_LENGTH));
        }

        if (account.getLastName().length() < MIN_LAST_NAME_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_lastname_min_lenght, MIN_LAST_NAME_LENGTH));
        }

        if (StringUtils.isBlank(account.getEmail()) || !account.getEmail().matches("^([a-zA-Z0-9'_\\.\\-\\+])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_email));
        }
        return messages;
    }

    public static List<String> validateChangePasswordAccount(String oldPassword, String confirmation, String newPassword) {
        List<String> messages = new ArrayList<String>();

        // Here the match check runs first, so its message leads the list when several rules fail.
        if (!newPassword.equals(confirmation)) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_match));
        }

        if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_length, MIN_PASSWORD_LENGTH));
        }

        if (newPassword.length() > MAX_PASSWORD_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_max_password_length, MAX_PASSWORD_LENGTH));
        }

        if (!newPassword.matches("[a-zA-Z0-9]+")) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_character));
        }


        return messages;
    }

    public static List<String> validateEmailAccount(String email) {
        List<String> messages = new ArrayList<String>();
        if (StringUtils.isBlank(email) || !email.matches("^([a-zA-Z0-9'_\\.\\-\\+])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_email));
        }
        return messages;
    }

    /**
     * Only lengths are checked, with no email pattern; e.g. 'abcd' with '1234' yields an empty
     * list.
     */
    public static List<String> validateLogin(String email, String password) {
        List<String> messages = new ArrayList<String>();
        if (email.length() < MIN_PASSWORD_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_email));
        }

        if (password.length() < MIN_PASSWORD_LENGTH) {
            messages.add(AppUtils.formatString(R.string.auth_account_validation_password_length, MIN_PASSWORD_LENGTH));
        }

        return messages;
    }
}
