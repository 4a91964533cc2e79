// Stand-in for AMap's com.amap.api.services.help.Inputtips: suggestions come from AMap's server, which is not reachable here, so a request answers the network failure code.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    /** The SDK's rCode for a failed connection to its server. */
    static final int CODE_CONNECTION_ERROR = 27;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.equals(""))
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(new ArrayList<Tip>(), CODE_CONNECTION_ERROR);
            }
        });
    }
}
