/*
 * Receives the id of an image whose bytes were just stored in the cache.
 */
package com.selratix.weijian.controller.image;

public interface ImageObserver {
    public void notifyCachedImage(String imgId);
}
