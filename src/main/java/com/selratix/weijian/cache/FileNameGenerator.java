/*
 * Contract for deriving a file name from an image URI string.
 */
package com.selratix.weijian.cache;

public interface FileNameGenerator {
	String generate(String imageUri);
}
