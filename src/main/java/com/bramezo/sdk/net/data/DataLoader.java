/*
 * Runs data requests through one shared loader: loadData queues a RequestTask under a caller id,
 * and flushRequests starts up to three tasks at once, each on its own daemon thread. Each task
 * calls the callback's preExecute, then gets bytes from the network, the disk cache or both, as
 * its DataLoadType selects, and parses them into a ResponseData. Network bytes are written to the
 * cache when the SD card is usable and the path matches a registered prefix. Results and errors
 * reach the DataCallback through a Handler on the main looper. All threads share the request list
 * and the active count, and clearRequest, called on cancel and at the end of every run, is what
 * frees a slot and starts the next waiting task.
 */
package com.bramezo.sdk.net.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.cache.DiskLruCache;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.GUIDGenerator;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.NetworkUtil;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据加载器
 */
public class DataLoader {

	/** 日志记录标识 */
	private static final String TAG = "DataLoader";
	/** 该类的唯一实例 */
	private static volatile DataLoader mInstance = null;
	/** 数据请求的最大并行数 */
	private final int mMaxTaskCount;
	/** 磁盘缓存 */
	private final DiskLruCache<String, byte[]> mDiskCache;
	/** 需要对应的缓存 */
	public List<String> mCacheUrls;
	/** 请求任务列表 */
	private final List<RequestTask> mRequests;
	/** 活动的任务数 */
	private volatile int mActiveTaskCount;
	/** 主线程回调Handler */
	private final Handler mDataHandler;

	/**
	 * The cache folder comes from MDMUtils.getFolderDir("dataCache") and is capped at 50 * 1024 *
	 * 1024 = 52,428,800 bytes. Because the Handler is bound to the main looper, every callback
	 * runs on the UI thread, whichever thread called loadData.
	 */
	private DataLoader() {
		// 最大请求任务数为3
		mMaxTaskCount = 3;
		// 定义缓存地址
		mCacheUrls = new ArrayList<String>();
		// 初始化数据请求执行队列
		mRequests = Collections
				.synchronizedList(new LinkedList<RequestTask>());
		// 初始化主线程回调Handler
		mDataHandler = new Handler(Looper.getMainLooper());
		// 初始化磁盘缓存配置项
		mDiskCache = new DiskLruCache<String, byte[]>(new File(
				MDMUtils.getFolderDir("dataCache")), 50 * 1024 * 1024,
				DiskLruCache.DiskCacheType.SIZE);
	}

	/**
	 * 
	 * 获得远程数据加载器
	 * 
	 * @return 远程数据加载器
	 */
	public static DataLoader getInstance() {
		// Double-checked locking: because mInstance is volatile, the unlocked first read sees
		// either null or a fully built loader.
		if (mInstance == null) {
			synchronized (DataLoader.class) {
				if (mInstance == null) {
					mInstance = new DataLoader();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 
	 * 开始获取数据
	 * 
	 * @param callback
	 *            数据回调
	 * @param request
	 *            请求参数
	 * 
	 * @return 数据请求的主键
	 */
	public String loadData(DataCallback callback, ResponseData request) {
		// A null id makes the full overload generate a fresh GUID, so each call queues a new task.
		return loadData(callback, request, null, DataLoadType.FROM_NET_CACHE);
	}

	/**
	 * 
	 * 开始获取数据
	 * 
	 * @param callback
	 *            数据回调
	 * @param request
	 *            请求参数
	 * @param id
	 *            主键
	 * 
	 * @return 数据请求的主键
	 */
	public String loadData(DataCallback callback, ResponseData request,
			String id) {
		return loadData(callback, request, id, DataLoadType.FROM_NET_CACHE);
	}

	/**
	 * 
	 * 开始获取数据
	 * 
	 * @param callback
	 *            数据回调
	 * @param request
	 *            请求参数
	 * @param mDataLoadType
	 *            获取数据方式
	 * 
	 * @return 数据请求的主键
	 */
	public String loadData(DataCallback callback, ResponseData request,
			DataLoadType mDataLoadType) {
		return loadData(callback, request, null, mDataLoadType);
	}

	/**
	 * 
	 * 开始获取数据
	 * 
	 * @param callback
	 *            数据回调
	 * @param request
	 *            请求参数
	 * @param id
	 *            请求主键
	 * @param mDataLoadType
	 *            获取数据方式
	 * 
	 * @return 数据请求的主键
	 */
	public String loadData(DataCallback callback, ResponseData request,
			String id, DataLoadType mDataLoadType) {
		// 请求任务
		RequestTask mTask = null;
		// 如果请求主键为空，则实时生成
		if (id == null || id.trim().equals("")) {
			// A blank id such as "  " trims to "" and is replaced in the same way.
			id = GUIDGenerator.generate();
		}
		// 如果尚无该任务请求，则加入任务队列
		if (!isHasTask(id)) {
			// If a task with this id is already queued or running, nothing is queued and this
			// callback is never called, but the id is still returned.
			mTask = new RequestTask(callback, request, id, mDataLoadType);
			insertRequestQueue(mTask);
		}
		return id;
	}

	/**
	 * 
	 * 获取数据缓存
	 * 
	 * @param mCacheUrl
	 *            缓存请求链接
	 * 
	 * @return 缓存数据
	 */
	public byte[] getCacheData(String mCacheUrl) {
		byte[] data = null;
		try {
			// Any exception from the cache read is swallowed and treated as a miss, giving null.
			data = mDiskCache.get(mCacheUrl);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * 
	 * 数据请求任务是否加载过了
	 * 
	 * @param id
	 *            数据请求任务主键
	 * 
	 * @return 是否加载过了
	 */
	public synchronized boolean isHasTask(String id) {
		// Locks the same loader monitor as flushRequests and clearRequest.
		return getRequestTask(id) != null;
	}

	/**
	 * 
	 * 数据请求任务是否加载过了
	 * 
	 * @param mTask
	 *            数据请求任务
	 * 
	 * @return 是否加载过
	 */
	public synchronized boolean isHasTask(RequestTask mTask) {
		return mRequests.contains(mTask);
	}

	/**
	 * 
	 * 获取数据请求任务
	 * 
	 * @param id
	 *            数据请求任务主键
	 * 
	 * @return 数据请求任务
	 */
	public synchronized RequestTask getRequestTask(String id) {
		if (id != null) {
			// Linear scan that returns the first task with a matching id. A null id returns null
			// at once.
			for (RequestTask task : mRequests) {
				if (id.equals(task.id)) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * 刷新请求任务
	 */
	private synchronized void flushRequests() {
		try {
			// 请求任务
			RequestTask task;
			// 判断是否还有数据请求任务并行数在限定范围内
			while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
				task = null;
				for (RequestTask mTask : mRequests) {
					if (!mTask.isRunning) {
						task = mTask;
						break;
					}
				}
				// Every queued task is already running, so there is nothing to start.
				if (task == null) {
					return;
				}
				// The count and the flag are set before the thread starts, so a flush that runs
				// next cannot start the same task twice.
				mActiveTaskCount++;
				task.isRunning = true;
				Thread mThread = new Thread(task);
				mThread.setDaemon(true);
				mThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 插入数据请求任务到队列
	 * 
	 * @param mTask
	 *            数据请求任务
	 */
	private void insertRequestQueue(RequestTask mTask) {
		// Inserting at index 0 means the newest request is the first idle task flushRequests
		// finds, so later requests start before older queued ones.
		mRequests.add(0, mTask);
		flushRequests();
	}

	public void removeMem() {
	}

	/**
	 * 
	 * 清除请求
	 */
	public void clearRequests() {
		try {
			// clearRequest returns true for any non-null task, so i is stepped back to revisit the
			// slot that the next element shifted into.
			for (int i = 0; i < mRequests.size(); i++) {
				RequestTask mTask = mRequests.get(i);
				if (clearRequest(mTask)) {
					i--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 清除某个请求任务
	 * 
	 * @param id
	 *            请求任务主键
	 * 
	 * @return 是否成功清除
	 */
	public synchronized boolean clearRequest(String id) {
		// An unknown id yields null, which makes the call return false.
		RequestTask mTask = getRequestTask(id);
		return clearRequest(mTask);
	}

	/**
	 * 
	 * 清除某个请求任务
	 * 
	 * @param mTask
	 *            请求任务
	 * 
	 * @return 是否成功清除
	 */
	public synchronized boolean clearRequest(RequestTask mTask) {
		if (mTask != null) {
			// Only running tasks hold a slot. Cancelling frees it and starts the next idle task.
			// Queued tasks are just dropped, and a task already cleared gives nothing back again.
			if (mRequests.remove(mTask) && mTask.isRunning) {
				// The helper's cancel flag is set and the connection is dropped before the slot is
				// given back.
				mTask.mHttpHelper.cancel = true;
				mTask.mHttpHelper.disconnect();
				mActiveTaskCount--;
				flushRequests();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 初始化缓存请求路径
	 * 
	 * @param mCacheUrls
	 *            缓存请求路径
	 */
	public void initCacheUrls(List<String> mCacheUrls) {
		// The list is refilled in place. A null argument only empties it, so no path counts as
		// cacheable.
		this.mCacheUrls.clear();
		if (mCacheUrls != null) {
			this.mCacheUrls.addAll(mCacheUrls);
		}
	}

	/**
	 * 
	 * 判断是否属于缓存路径
	 * 
	 * @param url
	 *            请求路径
	 * 
	 * @return 属于缓存路径
	 */
	public boolean isCachedUrl(String url) {
		boolean cached = false;
		if (url != null) {
			for (String cacheUrl : mCacheUrls) {
				if (url.startsWith(cacheUrl)) {
					cached = true;
					break;
				}
			}
		}
		return cached;
	}

	/**
	 * 数据请求任务
	 */
	private class RequestTask implements Runnable {
		/** 数据异步回调接口 */
		private DataCallback callback;
		/** 执行请求参数 */
		private ResponseData request;
		/** 请求result参数 */
		private ResponseData response;
		/** 执行数据类型 */
		public DataLoadType mDataLoadType;
		/** 请求任务主键 */
		public String id;
		/** 是否运行中 */
		public boolean isRunning;
		/** http请求配置项 */
		public HttpHelper mHttpHelper;
		/** 请求次数 */
		public int count;
		/** 缓存请求链接 */
		private String mCacheUrl;
		/** 最小请求时间（如果请求时间超过了 则无所谓延时） */
		private long endTime;
		/**
		 * Set by run's catch block and passed to notifyError, so it stays null when no exception
		 * occurred.
		 */
		private Exception mException;

		/**
		 * 
		 * 构造函数
		 * 
		 * @param callback
		 *            数据异步回调接口
		 * @param request
		 *            请求参数
		 * @param id
		 *            请求主键
		 * @param mDataLoadType
		 *            数据执行类型
		 */
		public RequestTask(DataCallback callback, ResponseData request,
				String id, DataLoadType mDataLoadType) {
			this.callback = callback;
			this.request = request;
			this.id = id;
			this.mDataLoadType = mDataLoadType;
			mHttpHelper = new HttpHelper();
			// Cache key is the path plus the JSON of the data, e.g. "/a" with {"p":1} gives
			// "/a{"p":1}", and null data gives the path alone. endTime is counted from
			// construction, so time spent waiting in the queue counts toward miniDelay.
			mCacheUrl = request.path
					+ ((request.data != null) ? JSON
							.toJSONString(request.data) : "");
			// 初始化请求时间
			endTime = SystemClock.elapsedRealtime() + request.miniDelay;
		}

		public void run() {
			try {
				// Each stage checks again that the task is still queued, so a task cancelled
				// meanwhile skips its remaining work and callbacks.
				if (isHasTask(this)) {
					preExecute();
				}
				if (isHasTask(this)) {
					doInBackground();
				}
			} catch (Exception e) {
				// 记录错误
				e.printStackTrace();
				mException = e;
				// Drops the cached entry under the same condition used for writing it, so a failed
				// request is not answered from that entry later.
				if (MDMUtils.isSDCardEnable() && isCachedUrl(request.path)) {
					mDiskCache.remove(mCacheUrl);
				}
			} finally {
				if (isHasTask(this)) {
					// Runs after failures too, so the callback gets notifyError when the request
					// threw.
					postExecute();
				}
				// Called while isRunning is still true, so the slot is freed and the next task
				// starts. If the task was already cancelled, the remove fails and the slot is not
				// freed twice.
				DataLoader.this.clearRequest(this);
				isRunning = false;
			}
		}

		/**
		 * 
		 * 预执行任务
		 */
		private void preExecute() {
			if (LogUtil.isDebug()) {
				String url = request.path;
				if (request.data instanceof JSONObject) {
					JSONObject mJson = (JSONObject) request.data;
					StringBuffer params = new StringBuffer();
					for (String key : mJson.keySet()) {
						// Builds a query-like string with a trailing "&": {a:1,b:2} becomes
						// "path?a=1&b=2&".
						params.append(key).append("=")
								.append(mJson.getString(key)).append("&");
					}
					if (url != null) {
						if (params.toString().length() > 0) {
							url += "?" + params.toString();
						}
					}
				}
				// 令牌不写入日志，只标记其存在
				if (request.header != null
						&& request.header.get("Authorization") != null) {
					// "p?a=1&" becomes "p?a=1&accessToken=***", and "p" becomes
					// "p?accessToken=***".
					url = url.contains("?") ? url + "accessToken=***" : url
							+ "?accessToken=***";
				}
				LogUtil.d(TAG, "requestPath:" + url);
			}
			// Exceptions thrown by the callback are printed and swallowed, and they do not stop
			// the request.
			mDataHandler.post(new Runnable() {
				public void run() {
					try {
						if (callback != null) {
							callback.preExecute(request);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * 
		 * 执行
		 */
		private void doInBackground() throws Exception {
			// 执行数据字节数组
			byte[] data = null;
			// 如果有开始延时，则先休眠
			if (request.lazyDelay > 0) {
				// The sleep runs on the worker thread and keeps one of the three slots busy.
				Thread.sleep(request.lazyDelay);
			}
			// 如果配置项为重网络加载数据，并且如果网络加载数据失败，则从本地（磁盘缓存）获取数据
			if (mDataLoadType == DataLoadType.FROM_NET_CACHE) {
				data = getDataFromNet();
				if (data != null) {
					if (MDMUtils.isSDCardEnable() && isCachedUrl(request.path)) {
						// Network bytes are stored only when the SD card is usable and the path
						// matches a cache prefix.
						mDiskCache.put(mCacheUrl, data);
					}
				}
				if (data == null) {
					data = getCacheData(mCacheUrl);
				}
			}
			// 如果配置项为先从本地（磁盘缓存）获取数据，如果数据获取失败，则先从网络加载数据
			else if (mDataLoadType == DataLoadType.FROM_CACHE_NET) {
				data = getCacheData(mCacheUrl);
				if (data == null) {
					data = getDataFromNet();
					if (data != null) {
						if (MDMUtils.isSDCardEnable()
								&& isCachedUrl(request.path)) {
							mDiskCache.put(mCacheUrl, data);
						}
					}
				}
			}
			// 如果配置项为先从本地（磁盘缓存）获取数据，然后再网络加载数据
			else if (mDataLoadType == DataLoadType.FROM_CACHE_LAZY_NET) {
				// Valid cached data is delivered early through postExecute before the network is
				// asked. run's finally then calls postExecute again, so the callback can be
				// notified twice.
				data = getCacheData(mCacheUrl);
				if (data != null) {
					parseData(data);
					if (isHasTask(this)) {
						if (request.isAnalyze) {
							// Same 2000 check that postExecute uses to choose notifyMessage.
							if (response != null && response.code == 2000) {
								postExecute();
							}
						} else {
							if (response != null && response.data != null) {
								postExecute();
							}
						}
					}
				}
				// If this fetch fails, data is null but response keeps the cached parse, because
				// parseData ignores null.
				data = getDataFromNet();
				if (data != null) {
					if (MDMUtils.isSDCardEnable() && isCachedUrl(request.path)) {
						mDiskCache.put(mCacheUrl, data);
					}
				}
			}
			// 如果配置项为只从网络加载数据，并且如果加载失败了不会从本地（磁盘缓存）获取缓存数据
			else if (mDataLoadType == DataLoadType.FROM_NET) {
				data = getDataFromNet();
				if (data != null) {
					if (MDMUtils.isSDCardEnable() && isCachedUrl(request.path)) {
						mDiskCache.put(mCacheUrl, data);
					}
				}
			}
			// 如果配置项为只从本地（磁盘缓存）获取缓存数据
			else if (mDataLoadType == DataLoadType.FROM_CACHE) {
				data = getCacheData(mCacheUrl);
			}
			// Null data leaves response as it was: null, or the earlier cached parse.
			parseData(data);
			// 如果请求时间没有达到最小时间，则休眠等待
			while (SystemClock.elapsedRealtime() < endTime) {
				Thread.sleep(100);
			}
			if (data == null && NetworkUtil.isNetworkAvailable()) {
				// Caught in run, which stores the exception and removes the cache entry. With no
				// network there is no exception, so notifyError receives null.
				throw new ConnectException("网络连接失败，请检查网络");
			}
		}

		/**
		 * 
		 * @return 请求路径数据
		 */
		private byte[] getDataFromNet() {
			byte[] data = null;
			try {
				// With no network, nothing is tried and null is returned.
				if (NetworkUtil.isNetworkAvailable()) {
					// 获取网络请求
					HttpURLConnection httpBase = mHttpHelper
							.getHttpURLConnection(request.context, request.path,
									request.type, request.header, request.data,
									request.isForm);
					// 执行网络请求，获取本地数据字节数组
					data = mHttpHelper.executeHttpRequest(httpBase,
							request.data, request.isForm);
					// 如果请求失败了，并且失败次数少于要求的重试次数，则重新加载网络数据
					if (data == null && request.retry > count) {
						// count lives on the task. With retry 1, the first null sets count to 1
						// and tries again, and the second null stops, so retry + 1 attempts are
						// made. An exception ends the retries with null.
						count++;
						return getDataFromNet();
					}
				}
			} catch (Exception e) {
			}
			return data;
		}

		/**
		 * 
		 * 解析数据
		 * 
		 * @param data
		 *            请求的数据
		 * @throws Exception
		 */
		private void parseData(byte[] data) throws Exception {
			if (data != null) {
				if (request.isAnalyze) {
					// The body is decoded as UTF-8 and mapped onto ResponseData by field name. In
					// raw mode the bytes are wrapped as response.data, and code keeps its default
					// of 0.
					String json = new String(data, "UTF-8");
					if (LogUtil.isDebug() && request.path != null) {
						LogUtil.d(TAG, "rec:path:" + request.path
								+ "response:" + json);
					}
					response = JSON.parseObject(json, ResponseData.class);
				} else {
					response = new ResponseData();
					response.data = data;
				}
			}
		}

		/**
		 * 
		 * 执行后续操作
		 */
		private void postExecute() {
			// A code other than 2000 sends a broadcast with URL and STATUS extras, using the app
			// package as its category, and logs the response. For codes 1705 and 1706 the data is
			// replaced with a fixed retry message.
			if (response != null && response.code != 2000) {
				Intent mIntent = new Intent(
						"com.bramezo.sdk.action.DATA_ERROR_STATUS");
				mIntent.putExtra("URL", request.path);
				mIntent.putExtra("STATUS", response.code);
				mIntent.addCategory(AppContext.mMainContext.getPackageName());
				AppContext.mMainContext.sendBroadcast(mIntent);
				LogUtil.e(TAG, JSON.toJSONString(response));
				if (response.code == 1705 || response.code == 1706) {
					response.data = "数据请求失败，请重新请求";
				}
			}
			// In analyzed mode only code 2000 counts as success. In raw mode any non-null data
			// counts. Every other case goes to notifyError with mException.
			mDataHandler.post(new Runnable() {
				public void run() {
					try {
						if (callback != null) {
							if (request.isAnalyze) {
								if (response != null
										&& response.code == 2000) {
									callback.notifyMessage(request, response);
								} else {
									callback.notifyError(request, response,
											mException);
								}
							} else {
								if (response != null && response.data != null) {
									callback.notifyMessage(request, response);
								} else {
									callback.notifyError(request, response,
											mException);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (MDMUtils.isSDCardEnable()
								&& isCachedUrl(request.path)) {
							// When the callback throws, the cache entry for this request is
							// dropped. notifyError is then retried with data cleared, but only if
							// a response exists.
							mDiskCache.remove(mCacheUrl);
						}
						try {
							// receive callback
							if (callback != null) {
								if (request.isAnalyze) {
									if (response != null) {
										response.data = null;
										callback.notifyError(request, response,
												mException);
									}
								} else {
									if (response != null) {
										response.data = null;
										callback.notifyError(request, response,
												mException);
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}
}
