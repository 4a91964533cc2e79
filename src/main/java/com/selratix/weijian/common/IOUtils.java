package com.selratix.weijian.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具。
 */
public class IOUtils {

	/** 关闭流，忽略 null 与异常 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// A failed close is silent, so use this only where nothing depends on the close
				// succeeding.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
