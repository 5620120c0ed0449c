package com.bramezo.sdk.util.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.bramezo.sdk.util.GUIDGenerator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务处理类: 
 */
public class TaskUtil {
	
	private static boolean initExecTask = false;
	private static HandlerThread mHandlerThread;
	private static  volatile Handler mHandler;
	
	private static  List<String> ids = Collections.synchronizedList(new LinkedList<String>());
	
	private static void initialize() {
		mHandlerThread = new HandlerThread("operator_thread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}
	
	/**
	 * 提交任务
	 * @param task 任务对象
	 * @param delayMillis 延时时间
	 * @param id 请求ID
	 * @return 返回ID号, 丢进缓存队列
	 */
	public static synchronized <T> String submitTask(final TaskBasic<T> task, long delayMillis, String id){
		
		if(id == null || id.trim().equals("")){
			id = GUIDGenerator.generate();
		}
		
		// A task whose id is still pending is not scheduled, but its id is still returned.
		if(!ids.contains(id)){
			
			ids.add(id);
			
			task.id = id;
			
			Runnable mRunnable = new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						if(task != null){
							task.execute();
						}
						
					} catch (Exception e) {
						// Exceptions are only printed, so the worker thread keeps serving later
						// tasks.
						e.printStackTrace();
					}finally{
						
						// This runs even when execute throws, so the same id can be submitted
						// again.
						ids.remove(task.id);
					}
					
				}
			};
			
			submitTask(mRunnable, delayMillis);
		}
		return id;
	}
	
	/**
	 * True from submission until the task's execute has finished.
	 */
	public static boolean isHasTask(String id){
		if(ids != null){
			return ids.contains(id);
		}
		return false;
	}
	
	/**
	 * 提交任务
	 * @param task 任务对象
	 * @return 返回ID号, 丢进缓存队列
	 */	
	public static <T> String submitTask(final TaskBasic<T> task){
		return submitTask(task, 0, null);
	}
	
	/**
	 * 提交延时任务
	 * @param task 任务对象
	 * @param delayMillis 任务延时
	 * @return 返回ID号, 丢进缓存队列
	 */	
	public static <T> String submitDelayTask(final TaskBasic<T> task, long delayMillis){
		return submitTask(task, delayMillis, null);
	}
	
	/**
	 * 提交任务
	 * @param task 任务对象
	 * @param delayMillis 延时时间
	 * @return 返回是否成功
	 */	
	private static synchronized boolean submitTask(final Runnable task, long delayMillis) {
		
		// The thread is created on first use, again after quit, and again if it has died.
		if (!initExecTask || (mHandlerThread != null && !mHandlerThread.isAlive())) {
			initExecTask = true;
			initialize();
		}
		// This returns false if the looper is already quitting.
		return mHandler.postDelayed(task, delayMillis);
	}
	
	/**
	 * 提交Runnable任务
	 * @param task  Runnable任务对象
	 * @return 返回是否成功
	 */	
	public static boolean submitTask(final Runnable task){
		return submitTask(task, 0);
	}
	
	/**
	 * 提交延时Runnable任务
	 * @param task Runnable任务对象
	 * @param delayMillis 任务延时
	 * @return 返回是否成功
	 */	
	public static boolean submitDelayTask(final Runnable task, long delayMillis){
		return submitTask(task, delayMillis);
	}
	
	/**
	 * 退出释放
	 */	
	public static void quit(){
		initExecTask = false;
		
		if (mHandler != null && mHandlerThread != null) {
			mHandler.removeCallbacks(mHandlerThread);
			// Quitting the looper drops tasks that have not run yet.
			mHandlerThread.quit();
		}
		if(ids != null){
			ids.clear();
		}
	}
}
