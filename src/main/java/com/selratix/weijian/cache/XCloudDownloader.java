package com.selratix.weijian.cache;

import android.content.Context;
import android.os.Looper;

import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.util.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.Header;

/**
 * Turns the asynchronous HTTP client into the blocking download that BitmapUtils expects, by
 * handing callback events through a queue.
 */
public class XCloudDownloader extends Downloader {
    private static final String LTAG = XCloudDownloader.class.getSimpleName();
    private static final int STATE_PROGRESS = 0;
    private static final int STATE_FAILURE = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_CANCEL = 3;
    private Context mContext;

    public XCloudDownloader(Context context) {
        this.mContext = context;
    }

    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        LogUtil.d(LTAG, "start download uri:" + uri);
        // Skips the request when the load was cancelled or its view is gone.
        if (null != task && (task.isCancelled() || task.getTargetContainer() == null)) {
            return -1;
        }
        // Callbacks run on the main looper and push events here; this worker thread blocks on the
        // queue until a final event arrives.
        BlockingDeque<DownloadInfo> queue = new LinkedBlockingDeque<>();
        XCloudApiUtil.getWebapiutil().getAsyncHttpClient().get(mContext, uri, new DownloadResponse(queue));
        try {
            // Progress events loop back; failure, success and cancel each end the wait.
            while (true) {
                DownloadInfo downloadInfo = queue.takeFirst();
                switch (downloadInfo.state) {
                    case STATE_PROGRESS: {
                        int current = (Integer) downloadInfo.data[0];
                        int total = (Integer) downloadInfo.data[1];
                        if (null != task) task.updateProgress(total, current);
                        break;
                    }
                    case STATE_FAILURE: {
                        return -1;
                    }
                    case STATE_SUCCESS: {
                        byte[] data = (byte[]) downloadInfo.data[2];
                        outputStream.write(data);
                        // Long.MAX_VALUE is the expiry time, so the cached entry never expires.
                        return Long.MAX_VALUE;
                    }
                    case STATE_CANCEL: {
                        return -1;
                    }
                    default: break;
                }
                // Cancellation is checked again after each progress event so an abandoned load
                // stops waiting.
                if (null != task && (task.isCancelled() || task.getTargetContainer() == null)) {
                    return -1;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after an interrupt or a stream write error; both count as failure.
        return -1;
    }

    private static class DownloadResponse extends AsyncHttpResponseHandler {
        BlockingDeque<DownloadInfo> mQueue;

        public DownloadResponse(BlockingDeque<DownloadInfo> queue) {
            // Handler callbacks go to the main looper, so this thread must never be the main
            // thread or the queue would never fill.
            super(Looper.getMainLooper());
            this.mQueue = queue;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mQueue.addLast(new DownloadInfo(STATE_FAILURE, new Object[] {statusCode, headers, responseBody, error}));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            mQueue.addLast(new DownloadInfo(STATE_SUCCESS, new Object[] {statusCode, headers, binaryData}));
        }

        @Override
        public void onCancel() {
            mQueue.addLast(new DownloadInfo(STATE_CANCEL, new Object[] {}));
        }

        @Override
        public void onProgress(int current, int total) {
            mQueue.addLast(new DownloadInfo(STATE_PROGRESS, new Object[] {current, total}));
        }
    }

    /**
     * data layout depends on state: progress gives {current, total}; success gives {status,
     * headers, bytes}, so the bytes sit at index 2.
     */
    private static class DownloadInfo {
        int state;
        Object[] data;
        public DownloadInfo(int s, Object[] d) {
            this.state = s;
            this.data = d;
        }
    }


}
