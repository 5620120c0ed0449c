package com.bramezo.sdk.net.cache;

import com.bramezo.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘缓存：每个键一个文件（文件名为键的MD5），超出上限时删除最久未用的文件。值为byte[]。
 */
public class DiskLruCache<K, V> {

	/** 缓存限制方式 */
	public enum DiskCacheType {
		/** 按总字节数 */
		SIZE
	}

	/** 缓存目录 */
	private final File mDir;
	/** 最大字节数 */
	private final long mMaxSize;
	/** 当前字节数 */
	private long mSize;
	/** 文件名 -> 大小，按访问顺序 */
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(16, 0.75f, true);

	public DiskLruCache(File dir, long maxSize, DiskCacheType type) {
		mDir = dir;
		mMaxSize = maxSize;
		mDir.mkdirs();
		// 读入已有文件，按修改时间排成访问顺序
		File[] files = mDir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
				}
			});
			for (File f : files) {
				mEntries.put(f.getName(), f.length());
				mSize += f.length();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized V get(K key) throws IOException {
		String name = hash(key);
		File f = new File(mDir, name);
		if (!f.exists()) {
			// 文件已被删除（如清除缓存）
			Long old = mEntries.remove(name);
			if (old != null) {
				mSize -= old;
			}
			return null;
		}
		mEntries.get(name);
		f.setLastModified(System.currentTimeMillis());
		return (V) StreamUtil.convertToBytes(f);
	}

	public synchronized void put(K key, V value) throws IOException {
		String name = hash(key);
		byte[] data = (byte[]) value;
		mDir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(mDir, name));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		Long old = mEntries.put(name, (long) data.length);
		mSize += data.length - (old == null ? 0 : old);
		// 超出上限，从最久未用的开始删除
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		while (mSize > mMaxSize && it.hasNext()) {
			Map.Entry<String, Long> e = it.next();
			new File(mDir, e.getKey()).delete();
			mSize -= e.getValue();
			it.remove();
		}
	}

	public synchronized void remove(K key) {
		String name = hash(key);
		Long old = mEntries.remove(name);
		if (old != null) {
			mSize -= old;
		}
		new File(mDir, name).delete();
	}

	/** 键转文件名 */
	private static String hash(Object key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return Integer.toHexString(String.valueOf(key).hashCode());
		}
	}
}
