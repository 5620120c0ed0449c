package com.bramezo.sdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.bramezo.sdk.net.cache.DiskLruCache;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.concurrent.LIFOLinkedBlockingQueue;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载器：内存缓存 + 磁盘缓存 + 网络，异步加载，主线程回调。
 * 宽高小于等于0表示该边不限，按原图比例计算。
 */
public class ImageLoader {

	/** 图片回调，在主线程执行，失败时bm为null */
	public interface ImageCallback {
		void imageCallback(Bitmap bm, String url, String imageTag);
	}

	private static ImageLoader mInstance;
	/** 内存缓存，键为url#宽x高 */
	private final LruCache<String, Bitmap> mMemCache;
	/** 磁盘缓存，保存原图数据 */
	private final DiskLruCache<String, byte[]> mDiskCache;
	/** 加载线程池，后提交的先执行 */
	private final ThreadPoolExecutor mExecutor;
	/** 主线程回调Handler */
	private final Handler mHandler;

	private ImageLoader() {
		mMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		mDiskCache = new DiskLruCache<String, byte[]>(new File(MDMUtils.getFolderDir("imageCache")), 50 * 1024 * 1024,
				DiskLruCache.DiskCacheType.SIZE);
		mExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LIFOLinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "ImageLoader");
						t.setDaemon(true);
						return t;
					}
				});
		mExecutor.allowCoreThreadTimeOut(true);
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	public Bitmap getCacheBitmap(String url) {
		return getCacheBitmap(url, 0, 0);
	}

	/**
	 * 同步取缓存（内存，再磁盘），不访问网络
	 */
	public Bitmap getCacheBitmap(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		try {
			return getBitmap(url, width, height, false);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 同上，tag、type、flag为保留参数
	 */
	public Bitmap getCacheBitmap(String url, String tag, int width, int height, int type, boolean flag) {
		return getCacheBitmap(url, width, height);
	}

	public void loadBitmap(ImageCallback callback, String url) {
		loadBitmap(callback, url, null, 0, 0, 0);
	}

	public void loadBitmap(ImageCallback callback, String url, String tag) {
		loadBitmap(callback, url, tag, 0, 0, 0);
	}

	/**
	 * 异步加载图片，tag原样传回回调；type为保留参数
	 */
	public void loadBitmap(final ImageCallback callback, final String url, final String tag, final int width,
			final int height, int type) {
		if (url == null) {
			postCallback(callback, null, url, tag);
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					bm = getBitmap(url, width, height, true);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				postCallback(callback, bm, url, tag);
			}
		});
	}

	/**
	 * 同上，type、flag为保留参数
	 */
	public void loadBitmap(ImageCallback callback, String url, String tag, int width, int height, int type,
			boolean flag) {
		loadBitmap(callback, url, tag, width, height, type);
	}

	/** 清空内存缓存 */
	public void removeMem() {
		mMemCache.evictAll();
	}

	/** 从内存缓存中移除某url的所有尺寸 */
	public void removeMem(String url) {
		if (url == null) {
			return;
		}
		for (String key : mMemCache.snapshot().keySet()) {
			if (key.substring(0, key.lastIndexOf('#')).equals(url)) {
				mMemCache.remove(key);
			}
		}
	}

	/** 取消尚未执行的加载请求 */
	public void clearRequests() {
		mExecutor.getQueue().clear();
	}

	private void postCallback(final ImageCallback callback, final Bitmap bm, final String url, final String tag) {
		mHandler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.imageCallback(bm, url, tag);
				}
			}
		});
	}

	/**
	 * 依次从内存、磁盘、网络（fromNet为true时）取图片
	 */
	private Bitmap getBitmap(String url, int width, int height, boolean fromNet) throws Exception {
		String key = url + "#" + Math.max(width, 0) + "x" + Math.max(height, 0);
		Bitmap bm = mMemCache.get(key);
		if (bm != null) {
			return bm;
		}
		byte[] data = null;
		try {
			data = mDiskCache.get(url);
		} catch (Exception e) {
		}
		if (data == null && fromNet) {
			data = new HttpHelper().executeGet(null, url);
			if (data != null && MDMUtils.isSDCardEnable()) {
				mDiskCache.put(url, data);
			}
		}
		if (data != null) {
			bm = decode(data, width, height);
			if (bm != null) {
				mMemCache.put(key, bm);
			}
		}
		return bm;
	}

	/**
	 * 解码并缩放到要求尺寸
	 */
	private Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int w = opts.outWidth, h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		// 目标尺寸，不限的边按比例
		int tw = width, th = height;
		if (tw <= 0 && th <= 0) {
			tw = w;
			th = h;
		} else if (th <= 0) {
			th = Math.max(1, tw * h / w);
		} else if (tw <= 0) {
			tw = Math.max(1, th * w / h);
		}
		// 先按2的幂采样，再精确缩放
		int sample = 1;
		while (w / (sample * 2) >= tw && h / (sample * 2) >= th) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bm != null && (bm.getWidth() != tw || bm.getHeight() != th)) {
			bm = Bitmap.createScaledBitmap(bm, tw, th, true);
		}
		return bm;
	}
}
