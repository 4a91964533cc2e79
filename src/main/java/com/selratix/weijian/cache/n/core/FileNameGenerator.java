package com.selratix.weijian.cache.n.core;

/**
 * Generates names for files at local file system cache. Used for describing
 * e.g. Image-from-URI as unique name for caching this Image in file system of
 * device.
 */
public interface FileNameGenerator {

	/** Generates unique file name for image defined by URI */
	String generate(String imageUri);
}
