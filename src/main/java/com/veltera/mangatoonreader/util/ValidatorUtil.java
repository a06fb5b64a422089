/*
 * Null-tolerant checks: a null body or non-2xx response, a null or empty string, and a null
 * Boolean all count as invalid.
 */
package com.veltera.mangatoonreader.util;

import retrofit2.Response;

public class ValidatorUtil {

    public static boolean validResponse(Response response) {
        return response.isSuccessful() && response.body() != null;
    }

    public static boolean validString(String data) {
        return data != null && !data.isEmpty();
    }

    public static boolean validBoolean(Boolean data) {
        return data != null && data;
    }

}
