/*
 * Picks a storage root and performs plain file operations under it. Most path methods append their
 * argument to getRootPath, so paths are expected to start with "/". The root is worked out again
 * on every call: a /mnt/sdcard* entry with free space comes first, and the external storage
 * directory is the fallback. Most failures are printed and turned into false or null results
 * rather than thrown.
 */
package com.selratix.weijian.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileHandler {
	private static FileHandler instance;

	private FileHandler() {

	}

	public static FileHandler getInstance() {
		if (instance == null) {
			instance = new FileHandler();
		}
		return instance;
	}

	public String getRootPath() {
		File mnt = new File("/mnt");
		File[] list = mnt.listFiles();
		if (list != null) {
			for (File file : list) {
				// For example /mnt/sdcard1 matches; the first match with free space wins, in
				// listing order.
				if (file.getName().startsWith("sdcard")) {
					if (file.getFreeSpace() > 0) {
						return file.getAbsolutePath();
					}
				}
			}
		}
		// Reached when /mnt cannot be listed or no sdcard entry has free space.
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 存储根目录：外部存储已挂载时用它，否则用应用的私有目录。
	 */
	public File getStorageDir(Context context) {
		return checkSDCardState() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
	}

	/**
	 * 选图等返回的 Uri 对应的文件路径；content:// 从 MediaStore 的 DATA 列读取，找不到时为 null。
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	// 验证sd卡是否可以用
	public boolean checkSDCardState() {
		String state = Environment.getExternalStorageState();
       	return state.equals(Environment.MEDIA_MOUNTED);
	}

	public boolean isExsit(String path) {
		File file = new File(getRootPath() + path);
		return file.exists();
	}

	/**
	 * 检测父类文件夹是否存在
	 */
	public boolean checkParentExsit(String path, boolean createIfNotExsit) {
		File file = new File(getRootPath() + path);
		File parentDir = file.getParentFile();
		// Returns true only when the parent already existed; after creating it, the result is that
		// of creating the .nomedia file, which keeps media scanners out of the folder.
		if (!parentDir.exists()) {
			try {
				if (createIfNotExsit && parentDir.mkdirs()) {
					return createFile(parentDir.getAbsolutePath() + "/.nomedia");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public boolean createFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				return file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also false when the file already exists.
		return false;
	}

	public File getFile(String path) {
		return new File(getRootPath() + path);
	}

	public String getAbsFliePath(String path) {
		return getRootPath() + path;
	}

	public boolean createDirectory(String path) {
		File file = new File(getRootPath() + path);
		if (!file.exists()) {
			return file.mkdirs();
		}
		return true;
	}

	/**
	 * 每次均生成新文件
	 */
	public File createNewFile(String path) {
		File mFile = new File(getRootPath() + path);
		if (mFile.exists()) {
			// An existing file is deleted first so the caller gets an empty file; creation errors
			// are only printed, and the File is still returned.
			mFile.delete();
		}
		mFile.getParentFile().mkdirs();
		try {
			mFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFile;
	}

	public InputStream read(String path) {
		File file = new File(getRootPath() + path);
		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public boolean write(String path, byte[] body) {
		boolean result = true;
		File file = new File(getRootPath() + path);
		try {
			// A new file is created only when its parent check passes; the stream then overwrites
			// any existing content.
			if (!file.exists() && checkParentExsit(path, true)) {
				file.createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(body);
			outputStream.flush();
			outputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Reads one byte at a time until the end of the stream and closes the given stream in every
	 * case, so the caller gives up the stream; returns null on a read error.
	 */
	public byte[] readBytes(InputStream inStream) {
		ByteArrayOutputStream bos = null;
		try {
			int c;
			bos = new ByteArrayOutputStream();
			while ((c = inStream.read()) != -1) {
				bos.write((byte) c);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	public String[] getFileList(String path) {
		File file = new File(getRootPath() + path);
		if (file.exists() && file.isDirectory()) {
			return file.list();
		}
		// Null when the path is missing or is not a directory.
		return null;
	}

	public boolean delete(String path) {
		File file = new File(getRootPath() + path);
		if (file.exists()) {
			return file.delete();
		}
		// False for a missing file as well as for a failed delete.
		return false;
	}
}
