/*
 * Wraps a billing service response code and a message for the user. Only a code equal to
 * BillingHelper.RESULT_OK counts as success, and every other code counts as failure.
 */
package de.pelnevan.tools.iab.util;

/**
 * Response code of the in-app billing service with a message for the user.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
