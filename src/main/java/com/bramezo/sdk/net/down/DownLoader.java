/*
 * Queues file downloads in one shared instance and runs at most three at a time, each on its own
 * daemon thread, writing into a temp file named by appending "tmp" to the local path so an
 * interrupted download can resume. downData adds a task at the head of a synchronized list, and
 * flushRequests starts idle tasks while the active count is below the limit. A finished, failed or
 * cancelled task leaves the list through clearRequest, which frees its slot and starts the next
 * waiting task. Progress and failure go to the DownCallback on the main thread when one was given,
 * otherwise to a broadcast carrying the app's package name as a category.
 */
package com.bramezo.sdk.net.down;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.GUIDGenerator;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.NetworkUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 文件下载，最大3个并发，断点续传
 * 未设置回调时发送com.bramezo.sdk.action.FILE_DOWNLOAD广播
 * extra 如下
 * url 
 * local 
 * down_id 
 * down_status 0：开始下载 1：下载中（down_progress为进度） 2：下载失败 
 * down_progress
 */
public class DownLoader {
	/**
	 * Read chunk size in bytes; progress is recomputed after each chunk.
	 */
	public static final int NET_BUFFER_SIZE = 512;

	private final static String TAG = DownLoader.class.getName();

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile DownLoader mInstance = null;

	/**
	 * Changed only inside the synchronized flushRequests and clearRequest: raised when a thread
	 * starts, lowered once when a running task leaves the list.
	 */
	private volatile int mActiveTaskCount; // 当前运行中的任务数

	private final int mMaxTaskCount = 3; // 设定数据的最大并发任务数

	/**
	 * Newest first: insertRequestQueue adds at index 0 and flushRequests scans from the head, so
	 * the most recently queued idle task starts first.
	 */
	private final List<RequestTask> mRequests; // 任务请求

	private final Handler mDownHandler;

	private DownLoader() {
		mRequests = Collections.synchronizedList(new LinkedList<RequestTask>());
		// Bound to the main looper so callbacks posted by postStatus run on the UI thread.
		mDownHandler = new Handler(Looper.getMainLooper());
	}

	public static DownLoader getInstance() {
		if (mInstance == null) {
			synchronized (DownLoader.class) {
				if (mInstance == null) {
					mInstance = new DownLoader();
				}
			}
		}
		return mInstance;
	}

	public String downData(String url, String local) {
		return downData(null, url, local, null);
	}

	public String downData(String url, String local, String id) {
		return downData(null, url, local, id);
	}

	/**
	 * A null or blank id gets a generated GUID. If a task with that id is already queued or
	 * running, nothing is added, this call's callback is not used, and the existing id is returned
	 * for use with clearRequest(String).
	 */
	public String downData(DownCallback downCallback, String url, String local, String id) {
		if (id == null || id.trim().equals("")) {
			id = GUIDGenerator.generate();
		}
		if (!isHasTask(id)) {
			RequestTask mTask = new RequestTask(downCallback, url, local, id);
			insertRequestQueue(mTask);
		}
		return id;
	}

	public synchronized boolean isHasTask(String id) {
		return getRequestTask(id) != null;
	}

	/**
	 * RequestTask does not override equals, so this is an identity check; a task calls it between
	 * steps to learn whether it was cleared.
	 */
	public synchronized boolean isHasTask(RequestTask mTask) {
		return mRequests.contains(mTask);
	}

	public synchronized RequestTask getRequestTask(String id) {
		if (id != null) {
			for (RequestTask mTask : mRequests) {
				if (id.equals(mTask.id)) {
					return mTask;
				}
			}
		}
		return null;
	}

	/**
	 * 创建新线程开始任务
	 */
	private synchronized void flushRequests() {
		try {
			// Stops at the concurrency limit, on an empty list, or via the return below when every
			// queued task is already running.
			while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
				RequestTask task = null;
				for (RequestTask mTask : mRequests) {
					if (!mTask.isRunning) {
						task = mTask;
						break;
					}
				}
				if (task == null) {
					return;
				}
				// The count and flag are set before the thread starts so the next pass of this
				// loop does not pick the same task.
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

	private void insertRequestQueue(RequestTask mTask) {
		mRequests.add(0, mTask);
		flushRequests();
	}

	/**
	 * Not synchronized as a whole; clearRequest returns true for any non-null task, so the index
	 * steps back each time to reach the element that shifted into the removed slot.
	 */
	public void clearRequests() {
		try {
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

	public synchronized boolean clearRequest(String id) {
		RequestTask mTask = getRequestTask(id);
		return clearRequest(mTask);
	}

	/**
	 * A queued task that has not started is just dropped; a running one is cancelled, its slot
	 * freed and waiting tasks started. Returns false only for a null task.
	 */
	public synchronized boolean clearRequest(RequestTask mTask) {
		boolean isClear = true;
		if (mTask != null) {
			boolean removed = mRequests.remove(mTask);
			// 只有首次移出队列时才释放运行计数，避免任务结束时重复递减
			boolean isRunning = removed && mTask.isRunning;
			if (isRunning) {
				// The cancel flag is read by the read loop in getDataFromServer.
				mTask.mHttpHelper.cancel = true;
				mTask.mHttpHelper.disconnect();
				mActiveTaskCount--;
				flushRequests();
			}
		} else {
			isClear = false;
		}
		return isClear;
	}

	/**
	 * 请求的任务类
	 */
	private class RequestTask implements Runnable {
		public DownCallback downCallback;

		public String url;

		public String local;

		public String id;

		/**
		 * Set under the lock in flushRequests and cleared in run's finally block.
		 */
		public boolean isRunning;

		public HttpHelper mHttpHelper;

		/**
		 * Counts redirects across the recursive doExecute calls, checked against
		 * HttpHelper.MAX_REDIRECTS.
		 */
		public int redirects;

		public RequestTask(DownCallback downCallback, String url, String local, String id) {
			this.downCallback = downCallback;
			this.url = url;
			this.local = local;
			this.id = id;
			mHttpHelper = new HttpHelper();
		}

		@Override
		public void run() {
			try {
				// Checked before each step so a task cleared meanwhile skips the remaining work.
				if (isHasTask(this)) {
					preExecute();
				}
				if (isHasTask(this)) {
					doExecute();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (isHasTask(this)) {
					onNotifyError(e);
				}
			} finally {
				// On normal completion this frees the slot; after a cancel the task is already
				// gone, remove returns false and the count is not lowered twice.
				clearRequest(this);
				isRunning = false;
			}
		}

		/**
		 * 发送开始下载广播
		 */
		private void preExecute() {
			// The start broadcast is sent even when a callback was given, and it carries only the
			// id.
			Intent intent = new Intent("com.bramezo.sdk.action.FILE_DOWNLOAD");
			intent.putExtra("down_id", id);
			intent.putExtra("down_status", 0);
			intent.addCategory(AppContext.mMainContext.getPackageName());
			AppContext.mMainContext.sendBroadcast(intent);
		}

		/**
		 * 做下載任務
		 */
		private void doExecute() throws Exception {
			// These checks run again on every redirect, since the redirect recurses into this
			// method.
			if (!NetworkUtil.isNetworkAvailable()) {
				throw new ConnectException("网络连接失败，请检查网络");
			}
			if (!MDMUtils.isSDCardEnable()) {
				throw new RuntimeException("SD卡不存在");
			}

			File mLocal = new File(local);
			// An existing target file counts as finished: status 1 at 100 is reported and no
			// request is made.
			if (mLocal.exists()) {
				if (downCallback != null) {
					postStatus(url, local, id, 1, 100);
				} else {
					Intent intent = new Intent("com.bramezo.sdk.action.FILE_DOWNLOAD");
					intent.putExtra("url", url);
					intent.putExtra("local", local);
					intent.putExtra("down_id", id);
					intent.putExtra("down_status", 1);
					intent.putExtra("down_progress", 100);
					intent.addCategory(AppContext.mMainContext.getPackageName());
					AppContext.mMainContext.sendBroadcast(intent);
				}
			} else {
				Map<String, Object> headers = new HashMap<String, Object>();
				HttpURLConnection httpBase = mHttpHelper.getHttpURLConnection(null, url, InfoType.GET_REQUEST.toString(), headers, null, false);
				File mTempLocal = new File(local + "tmp");

				long startPosition = 0;
				// The temp file's length is the resume offset: with 400 bytes saved the request
				// asks for "bytes=400-".
				if (mTempLocal.exists()) {
					startPosition = mTempLocal.length();
				} else {
					mTempLocal.getParentFile().mkdirs();
				}
				boolean reDown = false;
				try {
					if (startPosition > 0) {
						httpBase.setRequestProperty("Range", "bytes=" + startPosition + "-");
						// The Range header is set before checkReDown, because reading response
						// headers sends the request. Any exception there is ignored, leaving
						// reDown false so the resume is attempted.
						reDown = checkReDown(httpBase, id);
					}
				} catch (Exception e) {
				}
				// Restart from zero: the temp file is emptied and a fresh connection without Range
				// is opened.
				if (reDown) {
					startPosition = 0;
					mTempLocal.delete();
					mTempLocal.createNewFile();
					mHttpHelper.disconnect();
					httpBase = mHttpHelper.getHttpURLConnection(null, url, InfoType.GET_REQUEST.toString(), headers, null, false);
				}
				// Saved per id so a later resume can compare it in checkReDown.
				String lastModified = httpBase.getHeaderField("Last-Modified");
				SharedPreferenceUtil.getInstance().setString(id + "_Last-Modified", lastModified);

				int resCode = httpBase.getResponseCode();
				// Both a full (200) and a partial (206) response are written starting at
				// startPosition.
				if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_PARTIAL) {
					boolean result = getDataFromServer(httpBase, mTempLocal, mLocal, startPosition);
					if (!result) {
						throw new RuntimeException("HTTP下载失败");
					}
				} else if ((resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| resCode == HttpURLConnection.HTTP_SEE_OTHER || resCode == 307) && redirects++ < HttpHelper.MAX_REDIRECTS) {
					// The redirect is followed by recursion, at most MAX_REDIRECTS times. The url field
					// is updated, so later reports carry the new address.
					url = new URL(httpBase.getURL(), httpBase.getHeaderField("location")).toString();
					doExecute();
				} else {
					throw new RuntimeException("HTTP下载失败");
				}
			}
		}

		/**
		 * 失败回调
		 */
		private void onNotifyError(Exception e) {
			// Failure is reported as status 2 with progress 0.
			if (downCallback != null) {
				postStatus(url, local, id, 2, 0);
			} else {
				Intent intent = new Intent("com.bramezo.sdk.action.FILE_DOWNLOAD");
				intent.putExtra("url", url);
				intent.putExtra("local", local);
				intent.putExtra("down_id", id);
				intent.putExtra("down_status", 2);
				intent.addCategory(AppContext.mMainContext.getPackageName());
				AppContext.mMainContext.sendBroadcast(intent);
			}
		}

		/**
		 * Runs on the main thread; any exception thrown by the callback is caught there and
		 * printed.
		 */
		private void postStatus(final String path, final String local, final String id, final int down_status, final int down_progress) {
			mDownHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (downCallback != null) {
							downCallback.down(path, local, id, down_status, down_progress);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Returns false, allowing a resume, only when the response has a Last-Modified equal to
		 * the value saved for this id and an Accept-Ranges of exactly "bytes"; anything else means
		 * restart.
		 */
		private boolean checkReDown(HttpURLConnection con, String id) throws IOException {
			boolean reDown = false;
			String lastModified = con.getHeaderField("Last-Modified");
			String acceptRanges = con.getHeaderField("Accept-Ranges");
			String recordLastModified = SharedPreferenceUtil.getInstance().getString(id + "_Last-Modified", "");
			if (lastModified == null || !lastModified.equals(recordLastModified) || acceptRanges == null || !acceptRanges.equals("bytes")) {
				reDown = true;
			}
			return reDown;
		}

		/**
		 * 将数据写入临时文件，完成后重命名为目标文件
		 * 
		 * @return 任务已取消或数据未收全时返回false
		 * @throws Exception
		 */
		private boolean getDataFromServer(HttpURLConnection con, File mTempLocal, File mLocal, long startPosition) throws Exception {
			if (!mHttpHelper.cancel) {
				// "rw" mode creates the temp file if it is missing and keeps the bytes already
				// saved.
				RandomAccessFile os = new RandomAccessFile(mTempLocal, "rw");
				InputStream is = con.getInputStream();
				// For a ranged response the length covers only the remaining bytes. With 400 bytes
				// already saved and 600 sent, the total is 1000 and progress starts at 40. A length
				// the server does not give stays -1.
				long endPosition = con.getContentLength();
				if (startPosition > 0) {
					LogUtil.d(TAG, "断点续传位置：" + startPosition);
					os.seek(startPosition);
					endPosition = endPosition < 0 ? endPosition : endPosition + startPosition;
				} else {
					os.seek(0);
				}
				long localSize = startPosition;
				long process = endPosition > 0 ? startPosition * 100 / endPosition : 0;
				byte[] buffer = new byte[NET_BUFFER_SIZE];
				int bytesRead = 0;
				// Stops at end of stream, once the expected total is reached, or on cancel; with
				// an unknown length (-1) only the stream end or a cancel stops it.
				while (((bytesRead = is.read(buffer, 0, NET_BUFFER_SIZE)) != -1) && (localSize < endPosition || endPosition < 0) && !mHttpHelper.cancel) {
					os.write(buffer, 0, bytesRead);
					localSize = localSize + bytesRead;
					// For example, 512 of 1000 bytes gives 51; a value is reported only when it
					// rises.
					long nowProcess = localSize * 100 / endPosition;
					if (nowProcess > process) {
						process = nowProcess;
						// The rename happens before the 100 report, so a receiver of that report
						// finds the target file in place.
						if (process == 100) {
							mTempLocal.renameTo(mLocal);
						}
						if (downCallback != null) {
							postStatus(url, local, id, 1, (int) process);
						} else {
							Intent intent = new Intent("com.bramezo.sdk.action.FILE_DOWNLOAD");
							intent.putExtra("url", url);
							intent.putExtra("local", local);
							intent.putExtra("down_id", id);
							intent.putExtra("down_status", 1);
							intent.putExtra("down_progress", (int) process);
							intent.addCategory(AppContext.mMainContext.getPackageName());
							AppContext.mMainContext.sendBroadcast(intent);
						}
					}
				}
				is.close();
				os.close();
				// With no length given, or an empty body, the file is whole at the end of the stream
				// and no percent was reported: doExecute reports the finished file at 100.
				if (endPosition <= 0 && bytesRead == -1 && mTempLocal.renameTo(mLocal)) {
					doExecute();
				}
				// A stream that ends short of the expected total has failed; its data stays in the
				// temp file for a later resume.
				if (localSize < endPosition && !mHttpHelper.cancel) {
					return false;
				}
			} else {
				// False when cancelled before reading starts. A cancel during the loop still returns
				// true.
				return false;
			}

			return true;
		}

	}

}
