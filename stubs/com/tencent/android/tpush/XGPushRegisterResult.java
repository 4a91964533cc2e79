// Stand-in for the XG push SDK's XGPushRegisterResult.
package com.tencent.android.tpush;

/**
 * Carries only the token; the SDK's result carries more.
 */
public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
