/*
 * Fetches the system configuration list with a POST to the config endpoint. When the response code
 * is 2000 and the data is not empty, it stores the data's string form in shared preferences under
 * Const.CONFIG_LIST. Every failure is caught and dropped, including no network, a null body or
 * another code. execute always returns null, so callers see the result only through the stored
 * preference.
 */
package com.alvenia.wenjiang.task;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.exception.MDMException;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.NetworkUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.task.TaskBasic;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 *获取系统配置   
 */
public class TaskGetConfig extends TaskBasic<Void>
{

	private ResponseData response;
	private HttpHelper mHttpHelper;
	
	public TaskGetConfig() {
		mHttpHelper = new HttpHelper();
	}
	
	@Override
	public Void execute() {
		try {
			ResponseData request = new ResponseData();
			
			request.path = NetURL.CONFIG_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			
	        // This check runs before a connection is opened. The ConnectException it throws lands
	        // in the catch below.
	        if (!NetworkUtil.isNetworkAvailable()) 
	        { 
	            throw new ConnectException("网络连接失败，请检查网络");
	        } 
	        
	        HttpURLConnection httpBase = mHttpHelper.getHttpURLConnection(request.context, request.path, 
	        		request.type,request.header, false, false);
			
			byte[] data = mHttpHelper.executeHttpRequest(httpBase, request.data, request.isForm);
			if (data != null)
			{			
				String json = new String(data, "UTF-8");
				
				if (LogUtil.isDebug() && request.path != null) {
					LogUtil.d(TAG, "rec:path:"+request.path+"response:" + json);
				}
				
				// The result is kept in a field. If data is null, the field keeps whatever an
				// earlier execute left in it.
				response = JSON.parseObject(json, ResponseData.class);
			}
			
			// 2000 is the only code treated as success. Any other code throws, so the preference
			// is left untouched.
			if (response != null && response.code == 2000) {
				LogUtil.d(TAG, "rec:path:"+request.path+"status:"+"成功");
			} else {
				LogUtil.d(TAG, "rec:path:"+request.path+"status:"+"失败");
				throw new MDMException("rec:path:"+request.path+"status:"+"失败");
			}
			
			// response.data must be non-null here. A null value throws, and the catch below
			// swallows it.
			if (StringUtil.isNotEmpty(response.data.toString())) {
				SharedPreferenceUtil.getInstance().setString(Const.CONFIG_LIST, response.data.toString());
			}
		} catch (Exception ex) {
		}
	    return null;
	}
}
