// Stand-in for Umeng analytics' AnalyticsConfig: records nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
