// Stand-in for AMap's com.amap.api.maps.AMapException: what the offline map manager throws.
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
