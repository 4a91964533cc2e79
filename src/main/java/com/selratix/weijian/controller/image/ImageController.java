/*
 * Wraps the user network helper with an image cache and fan-out of download results. Uploads
 * (setImg, setBgImg) and downloads (imgContent, imgGetByUrl) store bytes in CacheManager under a
 * key built by formImageId. They then tell registered ImageObservers which image id is now cached.
 * simpleImgContent sits above imgContent so that concurrent requests for one id share a single
 * download. Entries in mSimpleImgDwonInfos, guarded by mDownImgLock, hold that download and every
 * waiting caller's callback until it finishes, and each caller gets its own future whose cancel
 * only withdraws that caller.
 */
package com.selratix.weijian.controller.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selratix.weijian.R;
import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.manager.CacheManager;
import com.selratix.weijian.network.core.callback.MultiWebArrCallback;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.network.help.UserNetworkHelp;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageController extends SupperController {
    private static ImageController mInstance = null;
    private Context context = null;
    /**
     * Guards mSimpleImgDwonInfos and the callback lists of its entries; the same lock is handed to
     * each entry's MultiWebArrCallback and ImgDownCancelback.
     */
    private ReadWriteLock mDownImgLock = new ReentrantReadWriteLock();
    /**
     * Keys mSimpleImgDwonInfos by imgId; its field name is also the key passed to every lookup.
     */
    private ImgIdIndexInfo imgIdIndexInfo = new ImgIdIndexInfo();
    /**
     * Holds one entry per image id whose shared download is still in flight; an entry is removed
     * when its download completes.
     */
    private IndexList<SimpleImgDownInfo> mSimpleImgDwonInfos = new IndexList<SimpleImgDownInfo>(imgIdIndexInfo);


    UserNetworkHelp mUserNetworkHelp;
    CacheManager mCacheManager;
    UserPreference mUserPreference;
    /**
     * Observers are told each time bytes for an image id are put in the cache.
     */
    ImageObservable mObservable = new ImageObservable();

    private ImageController(Context context) {
        super(context);
        this.context = context;
        mUserNetworkHelp = UserNetworkHelp.getInstance(context);
        mCacheManager = CacheManager.getInstance(context);
        mUserPreference = UserPreference.getInstance(context);
    }

    /**
     * Lazily creates one shared instance; only the first caller's context is used and later
     * contexts are ignored. The synchronized block checks again, so two first callers cannot both
     * construct an instance.
     */
    public final static ImageController getInstance(Context context) {
        if (mInstance != null)
            return mInstance;
        synchronized (ImageController.class) {
            if (mInstance == null) {
                mInstance = new ImageController(context);
            }
        }
        return mInstance;
    }


    public void registerObserver(ImageObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unRegisterObserver(ImageObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void notifyCachedImage(String imgId) {
        mObservable.notifyCachedImage(imgId);
    }

    /**
     * Builds the cache key for an image id, e.g. id "42" becomes "img42"; every cache read and
     * write here goes through it, so reads find what the writes stored.
     */
    private String formImageId(String imgId) {
        return "img" + imgId;
    }

    /**
     * Returns the cached bytes, or null when nothing is cached or the cache lookup throws, since
     * any exception is dropped.
     */
    public byte[] getImage(String imgId) {
        byte[] bs = null;
        try {
            bs = mCacheManager.get(formImageId(imgId));
        } catch (Exception e) {
        }
        return bs;
    }


    /**
     * Uploads the given bytes as the current user's image, sending the id and LT taken from
     * preferences.
     */
    public SimpleFuture<JSONObject> setImg(final byte[] bytesImg, final WebCallback<JSONObject> callback) {
        return mUserNetworkHelp.setImg(mUserPreference.getId(), mUserPreference.getLT(), bytesImg,
                "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
                    @Override
                    public void onCompleted(Exception e,
                            AsyncHttpResponse source, int ret, JSONObject data) {
                        // The wrapped callback completes first. On ret 0 the returned ImgID is
                        // then saved in preferences, the uploaded bytes are cached under it so no
                        // download is needed, and observers are notified; a missing ImgID leaves
                        // the empty default in place.
                        super.onCompleted(e, source, ret, data);
                        if (ret == 0) {
                            String imgID = "";
                            try {
                                imgID = data.getString("ImgID");
                            } catch (JSONException e1) {
                            }
                            mUserPreference.setImgId(imgID);
                            mCacheManager.put(formImageId(imgID), bytesImg);
                            notifyCachedImage(imgID);
                        }
                    }
                });
    }

    /**
     * Same flow as setImg for the background image, but it sends only the user id and reads
     * BackImgID from the reply.
     */
    public SimpleFuture<JSONObject> setBgImg(final byte[] bytesImg, final WebCallback<JSONObject> callback) {
        return mUserNetworkHelp.setBackImg(mUserPreference.getId(), bytesImg,
                "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
                    @Override
                    public void onCompleted(Exception e,
                            AsyncHttpResponse source, int ret, JSONObject data) {
                        super.onCompleted(e, source, ret, data);
                        if (ret == 0) {
                            String bkImgID = "";
                            try {
                                bkImgID = data.getString("BackImgID");
                            } catch (JSONException e1) {
                            }
                            mUserPreference.setBkImgId(bkImgID);
                            mCacheManager.put(formImageId(bkImgID), bytesImg);
                            notifyCachedImage(bkImgID);
                        }
                    }
                });
    }

    public SimpleFuture<JSONObject> imgID(String userId, WebCallback<JSONObject> callback) {
        return mUserNetworkHelp.imgID(userId, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * Joins or starts the shared download for imgId. Holding the write lock makes lookup, creation
     * and callback registration one step, so a download cannot finish and drop its entry between a
     * caller finding it and adding its callback.
     */
    public SimpleFuture<ByteBufferList> simpleImgContent(final String imgId, WebCallback<ByteBufferList> callback) {
        mDownImgLock.writeLock().lock();
        try {
            SimpleImgDownInfo imgDownInfo = mSimpleImgDwonInfos.getItemByKey(imgIdIndexInfo.getFieldName(), imgId);

            if (imgDownInfo == null) {
                // No download is in flight for this id, so an entry is created and imgContent is
                // started with a fan-out callback that reaches every caller added below.
                imgDownInfo = new SimpleImgDownInfo();
                mSimpleImgDwonInfos.add(imgDownInfo);
                imgDownInfo.imgId = imgId;

                imgDownInfo.callbacks = new MultiWebArrCallback<ByteBufferList>(mDownImgLock) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, int ret, ByteBufferList data) {
                        // Taken again so removing the entry cannot interleave with lookups; the
                        // lock is reentrant, so this also works if the download completes on the
                        // thread still inside simpleImgContent.
                        mDownImgLock.writeLock().lock();
                        try {
                            super.onCompleted(e, source, ret, data);
                            // Dropping the entry means a later request for this id starts a fresh
                            // download instead of joining a finished one.
                            SimpleImgDownInfo imgDownInfo = mSimpleImgDwonInfos.getItemByKey(imgIdIndexInfo.getFieldName(), imgId);
                            mSimpleImgDwonInfos.remove(imgDownInfo);
                        } finally {
                            mDownImgLock.writeLock().unlock();
                        }
                    };
                };

                imgDownInfo.future = imgContent(imgId, imgDownInfo.callbacks);
            }

            // Per-caller future, separate from the shared download future.
            final SimpleFuture<ByteBufferList> result = new SimpleFuture<ByteBufferList>();

            WebCallbackWrapper<ByteBufferList> wrapperCallback = new WebCallbackWrapper<ByteBufferList>(callback) {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, int ret, ByteBufferList data) {
                    // The result is completed before the caller's callback runs, so that callback
                    // already sees it done. With no exception it completes with data even when ret
                    // is non-zero.
                    if (e == null)
                        result.setComplete(data);
                    else
                        result.setComplete(e);
                    super.onCompleted(e, source, ret, data);
                };
            };

            imgDownInfo.callbacks.addCallback(wrapperCallback);
            // Cancelling this result goes through ImgDownCancelback, which removes only this
            // caller's callback and cancels the shared download once no callbacks are left.
            result.setParent(new ImgDownCancelback(imgDownInfo, wrapperCallback, mDownImgLock));
            return result;

        } finally {
            mDownImgLock.writeLock().unlock();
        }
    }

    /**
     * Downloads an image by id and caches what comes back; notifications fire only after the
     * wrapped callback has run.
     */
    public SimpleFuture<ByteBufferList> imgContent(final String imgId, WebCallback<ByteBufferList> callback) {
        return mUserNetworkHelp.imgContent(imgId, "ByteBufferListParser",
                new RequestCallbackBridge<ByteBufferList>(callback) {
                    @Override
                    public void onCompleted(Exception e,
                            AsyncHttpResponse source, int ret, ByteBufferList data) {
                        if (ret == 0) {
                            if (data != null) {
                                // Reading the list empties it, so the callbacks get the same bytes
                                // in a new one.
                                byte[] bytes = data.getAllByteArray();
                                mCacheManager.put(formImageId(imgId), bytes);
                                data = new ByteBufferList(bytes);
                            }
                        } else if (ret == -1) {
                            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                                  R.drawable.icon_default_head);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            mCacheManager.put(formImageId(imgId), baos.toByteArray());
                        }
                        super.onCompleted(e, source, ret, data);
                        // Only ret 0 and ret -1 can put something in the cache, so only they
                        // notify; any other ret caches nothing and notifies no one.
                        if (ret == 0) {
                            notifyCachedImage(imgId);
                        } else if (ret == -1) {
                            notifyCachedImage(imgId);
                        }
                    }
                });
    }

    /**
     * Fetches image bytes from a URL through the same parser as imgContent.
     */
    public SimpleFuture<ByteBufferList> imgGetByUrl(final String url, WebCallback<ByteBufferList> callback) {
        return mUserNetworkHelp.imgGetByUrl(url, "ByteBufferListParser",
                new RequestCallbackBridge<ByteBufferList>(callback) {
                    @Override
                    public void onCompleted(Exception e,
                            AsyncHttpResponse source, int ret, ByteBufferList data) {
                        LogUtil.d("ImageController", "img get by url");
                        // Only ret -100 with data uploads the downloaded bytes as the user's
                        // image; the wrapped callback is completed for every result.
                        if (ret == -100 && data != null) {
                            byte[] bytes = data.getAllByteArray();
                            // The upload's outcome is only logged; it does not affect the callback
                            // or the future returned here.
                            setImg(bytes, new WebCallback<JSONObject>() {

                                @Override
                                public void onConnect(AsyncHttpResponse source) {
                                }

                                @Override
                                public void onProgress(AsyncHttpResponse source, long downloaded, long total) {
                                }

                                @Override
                                public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject data) {
                                    LogUtil.d("ImageController", "setimg");

                                }
                            });
                            // Reading the bytes out emptied data, so it is rebuilt before it
                            // reaches the callback.
                            data = new ByteBufferList(bytes);
                        }
                        super.onCompleted(e, source, ret, data);
                    }
                });
    }

}
