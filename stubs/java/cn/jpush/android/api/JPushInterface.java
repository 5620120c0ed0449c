// Stand-in for the JPush SDK: the push service is not rebuilt. The registration id, alias, tags
// and the stopped flag are kept in SharedPreferences; a custom message is handed to the app as a
// broadcast (deliverMessage).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static final String PREFS = "jpush_stub";

	/** 自定义消息的广播 action */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** 自定义消息内容所在的 extra */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean debug;
	private static boolean connected;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean enable) {
		debug = enable;
	}

	/** 初始化：首次给设备分配注册ID */
	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString("reg_id", null) == null) {
			// The id is made locally from the first 19 hex characters of a random UUID; JPush
			// itself gets the id from its server.
			sp.edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
		}
		connected = !sp.getBoolean("stopped", false);
		if (debug) {
			Log.d(TAG, "init, registration id " + sp.getString("reg_id", ""));
		}
	}

	/** 未 init 时为空串 */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("reg_id", "");
	}

	/** alias 或 tags 为 null 时保持原值；结果在主线程回调，code 0 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		SharedPreferences.Editor ed = prefs(context).edit();
		if (alias != null) {
			ed.putString("alias", alias);
		}
		if (tags != null) {
			ed.putStringSet("tags", new HashSet<String>(tags));
		}
		ed.commit();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// This is always 0, while JPush itself can report nonzero codes, for example
					// on a timeout.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
		connected = false;
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
		connected = true;
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static boolean getConnectionState(Context context) {
		return connected;
	}

	/**
	 * These do nothing here; in JPush they feed its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** 下发一条自定义消息：推送未停止时，以广播发给本应用 */
	public static void deliverMessage(Context context, String message) {
		if (isPushStopped(context)) {
			return;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
