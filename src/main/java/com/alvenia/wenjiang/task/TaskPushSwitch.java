/*
 * Sends the user's push on/off choice to the user-update endpoint as a form POST. Only when the
 * server answers with code 2000 does it save the choice under Const.PUSH_ENABLE, which
 * MainReceiver reads before reconnecting push. The token header and userId are added only for a
 * logged-in session. Errors are caught and dropped, so a failed call leaves the stored flag
 * unchanged, and execute returns null.
 */
package com.alvenia.wenjiang.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.exception.MDMException;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.NetworkUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.task.TaskBasic;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送开关设置
 */
public class TaskPushSwitch extends TaskBasic<Void>
{

	private ResponseData response;
	private HttpHelper mHttpHelper;
	/**
	 * The requested state: true to accept push, false to refuse it.
	 */
	private boolean mSwitch;
	
	public TaskPushSwitch(boolean b) {
		this.mSwitch = b;
		mHttpHelper = new HttpHelper();
	}
	
	@Override
	public Void execute() {
		try {
			Map<String, Object> headers = new HashMap<String, Object>();
			// Without a login, the request carries neither the token header nor the userId field.
			if(SessionContext.isLogin()) {
				headers.put("token", SessionContext.mToken.token);
			}
			
			JSONObject mJson = new JSONObject();
			if(SessionContext.isLogin()) {
				mJson.put("userId", SessionContext.mToken.userId);
			}
			// The flag is sent to the server as the number 1 or 0.
			if (mSwitch) {
				mJson.put("isAcceptPush", 1);
			} else {
				mJson.put("isAcceptPush", 0);
			}
			ResponseData request = new ResponseData();
			request.isForm = true;
			request.header = headers;
			request.path = NetURL.USER_UPDATE;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			
	        if (!NetworkUtil.isNetworkAvailable()) 
	        { 
	            throw new ConnectException("网络连接失败，请检查网络");
	        } 
	        
	        // Form mode and the JSON body are passed both when the connection is opened and when
	        // the request is executed.
	        HttpURLConnection httpBase = mHttpHelper.getHttpURLConnection(request.context, request.path, 
	        		request.type,request.header, request.data, request.isForm);
			
			byte[] data = mHttpHelper.executeHttpRequest(httpBase, request.data, request.isForm);
			if (data != null)
			{			
				String json = new String(data, "UTF-8");
				
				if (LogUtil.isDebug() && request.path != null) {
					LogUtil.d(TAG, "rec:path:"+request.path+"response:" + json);
				}
				
				response = JSON.parseObject(json, ResponseData.class);
			}
			
			// Any code other than 2000 throws before the local flag is written.
			if (response != null && response.code == 2000) {
				LogUtil.d(TAG, "rec:path:"+request.path+"status:"+"成功");
			} else {
				LogUtil.d(TAG, "rec:path:"+request.path+"status:"+"失败");
				throw new MDMException("rec:path:"+request.path+"status:"+"失败");
			}
			
			// This write comes last, so the local flag changes only after the server accepts the
			// setting.
			SharedPreferenceUtil.getInstance().setBoolean(Const.PUSH_ENABLE, mSwitch);
		} catch (Exception ex) {
		}
		return null;
	}
}
