// Stand-in for AMap's com.amap.api.services.core.AMapException: a failed search request.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";

    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
