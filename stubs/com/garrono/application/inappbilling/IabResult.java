// Stand-in for the Play billing helper (a billing service that is not rebuilt): the outcome of a purchase flow.
package com.garrono.application.inappbilling;

public class IabResult {
    private final boolean mSuccess;
    private final String mMessage;

    public IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isFailure() {
        // Failure here rests on a flag alone; the Play billing helper derives it from a billing
        // response code.
        return !mSuccess;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
