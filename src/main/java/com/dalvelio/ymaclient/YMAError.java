package com.dalvelio.ymaclient;

/**
 * Error kinds passed to handleError by the response callbacks and ErrorHandler. Each carries a
 * fixed integer, set in its constructor and returned by getErrorCode.
 */
public enum YMAError {
    NO_ERROR(0),
    GENERIC(1),
    INITIALIZATION_FAILED(21),
    CONNECTION_TIMEOUT(22),
    NOT_CONNECTED_TO_INTERNET(23),
    CANNOT_CONNECT_TO_HOST(24),
    APP_STATUS_NOT_OK(31),
    DUPLICATE_REQUEST(32),
    BAD_RESPONSE_DATA(41),
    ASSASSIN_BLOCKING(42),
    NOT_FOUND(44),
    DUPLICATE_USER_NAME(50),
    AUTHENTICATION_FAILURE(51),
    UNCONFIRMED_ACCOUNT(52),
    UNACCEPTABLE_CONTENT(53),
    DUPLICATE_EMAIL_OR_USERNAME(54),
    LISTING_NOT_FOUND(54),
    REFRESH_TOKEN_ERROR(60);

    private int errorCode;

    YMAError(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
