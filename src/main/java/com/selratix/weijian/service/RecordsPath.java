/*
 * Holds string constants for storage paths under one root name: the image cache, downloads, cached
 * data and a temporary image file.
 */
package com.selratix.weijian.service;

public class RecordsPath {
    
    private static final String   APP_ROOT_NAME      = "/weijain";
    public static final String    APP_CACHE_IMAGE    = APP_ROOT_NAME + "weijian/cache/images/";
    public static final String    APP_DOWNLOAD       = APP_ROOT_NAME + "/download/";
    public static final String    APP_CACHE_DATA     = APP_ROOT_NAME + "/cache/data/";
    public static final String    APP_IMAGE_TEMP     = APP_ROOT_NAME + "/cache/temp/temp.jpg";
    
}
