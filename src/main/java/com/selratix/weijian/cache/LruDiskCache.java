package com.selratix.weijian.cache;

import com.selratix.weijian.common.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘 LRU 缓存：每个 key 对应目录下 valueCount 个文件（文件名为 key 的 MD5 加 ".序号"），
 * 总大小超过上限时删除最久未用的项。写入先写临时文件，commit 时才替换。
 * 新旧两个缓存管理器（cache.n.XCloudCacheManager 与 manager.CacheManager*）共用。
 */
public final class LruDiskCache {

	private final File directory;
	private final int valueCount;
	private final long maxSize;
	private long size;
	/** 文件名前缀 -> 该项所有文件的总字节数，按访问顺序 */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);

	private LruDiskCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	/**
	 * 打开（或新建）目录下的缓存，已有文件按修改时间恢复为 LRU 顺序。
	 */
	public static LruDiskCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		// An existing directory is reused. The method fails only when the directory is missing and
		// cannot be made.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("can not create cache dir " + directory);
		}
		LruDiskCache cache = new LruDiskCache(directory, valueCount, maxSize);
		File[] files = directory.listFiles();
		// Oldest first, so files inserted later count as more recently used. With files modified
		// at 10 and 20, the one from 10 is evicted first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			String name = f.getName();
			int dot = name.indexOf('.');
			// Skips names with no dot or a leading dot, and .tmp files left by an uncommitted
			// edit. These count toward neither entries nor size. Open never trims, so size may
			// exceed maxSize until the next commit.
			if (dot <= 0 || name.endsWith(".tmp")) {
				continue;
			}
			// The text before the first dot is the key's hex name. All of a key's value files add
			// up into one entry.
			String prefix = name.substring(0, dot);
			Long old = cache.entries.get(prefix);
			cache.entries.put(prefix, (old == null ? 0 : old) + f.length());
			cache.size += f.length();
		}
		return cache;
	}

	private static String nameOf(String key) {
		// The MD5 hex is 32 characters and holds no dot, so the first dot always separates the
		// name from the index.
		return MD5.bufferToHex(MD5.getComplexMD5(key));
	}

	private File file(String name, int index) {
		return new File(directory, name + "." + index);
	}

	public File getDirectory() {
		return directory;
	}

	/** 某项某个值的缓存文件，不存在时为 null */
	public File getCacheFile(String key, int index) {
		File f = file(nameOf(key), index);
		// A plain file check that touches neither the LRU order nor entries.
		return f.exists() ? f : null;
	}

	/** 读取一项；没有或文件不全时为 null */
	public synchronized Snapshot get(String key) throws IOException {
		String name = nameOf(key);
		// This lookup also marks the entry as most recently used.
		if (entries.get(name) == null) {
			return null;
		}
		FileInputStream[] ins = new FileInputStream[valueCount];
		long[] lengths = new long[valueCount];
		for (int i = 0; i < valueCount; i++) {
			File f = file(name, i);
			if (!f.exists()) {
				// Closes the streams already opened before returning null. The incomplete entry is
				// not removed.
				new Snapshot(ins, lengths).close();
				return null;
			}
			ins[i] = new FileInputStream(f);
			lengths[i] = f.length();
		}
		return new Snapshot(ins, lengths);
	}

	public synchronized Editor edit(String key) throws IOException {
		return new Editor(nameOf(key));
	}

	/** 删除一项，返回是否有文件被删除 */
	public synchronized boolean remove(String key) throws IOException {
		return removeName(nameOf(key));
	}

	/**
	 * Callers hold the cache lock. If a delete fails, it throws before entries.remove, so the
	 * entry stays listed.
	 */
	private boolean removeName(String name) throws IOException {
		boolean removed = false;
		for (int i = 0; i < valueCount; i++) {
			File f = file(name, i);
			if (f.exists()) {
				long len = f.length();
				if (!f.delete()) {
					throw new IOException("failed to delete " + f);
				}
				size -= len;
				removed = true;
			}
		}
		entries.remove(name);
		return removed;
	}

	private synchronized void completeEdit(String name) throws IOException {
		long total = 0;
		for (int i = 0; i < valueCount; i++) {
			// Only values written in this edit are replaced. Unwritten indexes keep their old
			// files, which still count in total.
			File tmp = new File(directory, name + "." + i + ".tmp");
			File dst = file(name, i);
			if (tmp.exists()) {
				if (dst.exists()) {
					size -= dst.length();
					dst.delete();
				}
				if (!tmp.renameTo(dst)) {
					throw new IOException("failed to commit " + dst);
				}
				// size counts committed files only. Pending .tmp files never add to it.
				size += dst.length();
			}
			if (dst.exists()) {
				total += dst.length();
			}
		}
		// put also moves this entry to the most recently used end.
		entries.put(name, total);
		Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
		// Evicts the eldest entries first, skipping the one just committed. Example: maxSize 100
		// with A=60, B=50 and new C=30 gives 140, then A is evicted, leaving 80. If only the new
		// entry is left, size may stay above maxSize.
		while (size > maxSize && it.hasNext()) {
			String eldest = it.next().getKey();
			if (!eldest.equals(name)) {
				it.remove();
				removeName(eldest);
				// The iterator is restarted after each eviction because removeName also edits the
				// map.
				it = entries.entrySet().iterator();
			}
		}
	}

	/** 一项的只读快照 */
	public final class Snapshot {
		private final FileInputStream[] ins;
		private final long[] lengths;

		private Snapshot(FileInputStream[] ins, long[] lengths) {
			this.ins = ins;
			this.lengths = lengths;
		}

		/**
		 * The caller must close the snapshot. Otherwise the streams keep the files open.
		 */
		public FileInputStream getInputStream(int index) {
			return ins[index];
		}

		public long getLength(int index) {
			return lengths[index];
		}

		public void close() {
			for (FileInputStream in : ins) {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/** 一项的写入；commit 前写入的内容对读者不可见 */
	public final class Editor {
		private final String name;
		private boolean done;

		private Editor(String name) {
			this.name = name;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			// Writes go to "name.index.tmp", which get() never reads until commit renames it.
			return new FileOutputStream(new File(directory, name + "." + index + ".tmp"));
		}

		public void commit() throws IOException {
			completeEdit(name);
			// Set only after completeEdit succeeds. If the commit throws, done stays false and
			// abort can still delete the .tmp files.
			done = true;
		}

		/** 放弃写入（已 commit 时什么也不做） */
		public void abort() throws IOException {
			if (!done) {
				for (int i = 0; i < valueCount; i++) {
					new File(directory, name + "." + i + ".tmp").delete();
				}
				done = true;
			}
		}

		/**
		 * For cleanup paths: I/O errors while deleting .tmp files are ignored.
		 */
		public void abortUnlessCommitted() {
			try {
				abort();
			} catch (IOException e) {
			}
		}
	}
}
