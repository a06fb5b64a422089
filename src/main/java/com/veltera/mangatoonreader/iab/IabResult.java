package com.veltera.mangatoonreader.iab;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 *
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * A null or blank message is replaced by the description of the response code alone; otherwise
     * the message is kept and that description appended in parentheses.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     *
     * @return response code.
     */
    public int getResponse() {
        return mResponse;
    }
    /**
     *
     * @return message.
     */
    public String getMessage() {
        return mMessage;
    }
    /**
     *
     * @return true if the result is success.
     */
    public boolean isSuccess() {
        // Only response code 0 counts as success; every other code, negative ones included, is a
        // failure.
        return mResponse == 0;
    }
    /**
     *
     * @return true if the result is fail.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     *
     * @return message.
     */
    @Override
    public String toString() {
        return getMessage();
    }
}
