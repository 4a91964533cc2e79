package com.selratix.weijian.common;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * 把数据库文件放到指定目录的 Context（供 SQLiteOpenHelper 使用）。
 */
public class DatabaseContext extends ContextWrapper {

	private final String dir;

	public DatabaseContext(Context base, String dir) {
		super(base);
		this.dir = dir;
	}

	@Override
	public File getDatabasePath(String name) {
		// The directory is created on first lookup, so callers need not create it.
		File dbDir = new File(dir);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		return new File(dbDir, name);
	}
}
