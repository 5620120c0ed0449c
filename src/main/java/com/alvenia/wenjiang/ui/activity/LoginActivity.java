/*
 * Runs the phone-and-password login screen and chains up to three requests, all handled by this
 * same activity's callbacks. A login click first checks the input, then registers the device if no
 * device ID is stored yet (flag 1), sends the login (flag 2), and finally fetches the user detail
 * with the returned token (flag 4). Each request's flag tells notifyMessage and notifyError which
 * step answered. The shared requestID always points at the latest request, so onCancel aborts
 * whichever step is in flight. On success the token and user go into SessionContext and
 * preferences before moving to the next screen.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.DeviceUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.task.TaskUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.Token;
import com.alvenia.wenjiang.net.bean.User;
import com.alvenia.wenjiang.task.TaskSetTagAlias;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;

/**
 * Acts as its own click listener, dialog-cancel listener and DataCallback, so every network reply
 * for this screen comes back here.
 */
public class LoginActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {

    private Button mBtn = null;
    private EditText mEtName;// 用户名
    private EditText mEtPassword;// 密码
    private String userName;// 用户名
    private String password;// 密码
    /**
     * Holds all incoming extras, including the mNextActivity entry, and is passed unchanged to the
     * target screen after login.
     */
    private Bundle mBundle;
    private String mNextActivity;
    private CustomDialogUtil mTip;
    /**
     * Kept between the flag 2 reply and the flag 4 reply, because the token is only saved to the
     * session once the user detail has arrived.
     */
    private Token mToken;
    private TextView tv_forgot_psw;
	private TextView tv_regist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        initViews();
        initParams();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tv_regist=(TextView)findViewById(R.id.tv_regist);
    	mBtn = (Button) findViewById(R.id.btn_login);
        mEtName = (EditText) findViewById(R.id.register_username);
        mEtPassword = (EditText) findViewById(R.id.register_password);
        tv_forgot_psw=(TextView) findViewById(R.id.tv_forgot_psw);
    }

    @Override
    protected void dealIntent() {
        super.dealIntent();
        try {
            mNextActivity = getIntent().getStringExtra("mNextActivity");
            mBundle = getIntent().getExtras();
        } catch (Exception e) {
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Reads the launch intent here, so mNextActivity and mBundle are set before any click can
        // lead to a login.
        dealIntent();
        mTip = new CustomDialogUtil(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_right_title_layout.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_forgot_psw.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills the name field on every resume from the value saved at each login attempt, so even
        // a name whose login failed is shown again.
        mEtName.setText(SharedPreferenceUtil.getInstance().getString(Const.USER_NAME));
    }

    public void onDestory() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_title_layout:
                Intent mIntent =new Intent(this,SettingActivity.class);
                startActivity(mIntent);
                break;
            case R.id.btn_login:
                //过滤前后空格
                userName = mEtName.getText().toString().trim();
                password = mEtPassword.getText().toString().trim();
                String tip = null;
                if (TextUtils.isEmpty(userName)) {
                    tip = getString(R.string.register_error_no_usesrname);
                } else if (userName.length()!=11||!MDMUtils.isMobile(userName)){
                	tip ="请输入正确的手机号码";
                } else if (TextUtils.isEmpty(password)) {
                    tip = getString(R.string.register_error_no_password);
                }else if(password.length()<3){
                	tip ="密码不能小于三位";
                }
                if (StringUtil.isNotEmpty(tip)) {
                    // The dialog's buttons only dismiss it, and the return below stops the click
                    // before any request is sent.
                    mTip.setBtnText("确定", null);
                    mTip.show(tip);
                    mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
                        @Override
                        public void rightBtn(CustomDialogUtil dialog) {
                            dialog.dismiss();
                        }
                        @Override
                        public void leftBtn(CustomDialogUtil dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                // Saved before any request, so the name is kept whatever the network outcome.
                SharedPreferenceUtil.getInstance().setString(Const.USER_NAME, userName);
                String mDeviceID = SharedPreferenceUtil.getInstance().getString(Const.DEVICE_ID);
                // Without a stored device ID, the device is registered first, and the flag 1 reply
                // starts the login. Otherwise the login goes straight out.
                if (StringUtil.isEmpty(mDeviceID)){
                    uploadDeviceData();
                }else{
                    loadData();
                }
                break;
            case R.id.tv_regist:
	       		 Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
		       		 startActivity(intent);
	       		 break;
	       	 case R.id.tv_forgot_psw:
	       		 Intent mIntent1 = new Intent(LoginActivity.this,ZHMMActivity.class);
	       		 startActivity(mIntent1);
	       		 break;
            default:
                break;
        }
    }

    private void uploadDeviceData() {
        // The isHasTask check skips the request while the one tracked by requestID is still
        // running, so repeated taps do not queue duplicates.
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("deviceSerial", DeviceUtil.getUdid(this));
            mJson.put("deviceType","ANDROID");
            mJson.put("deviceName", Build.MODEL);
            mJson.put("deviceModel", Build.MODEL);
            mJson.put("systemVersion", Build.VERSION.RELEASE);
            // Sends the screen size as width and height joined by an asterisk, for example
            // "1080*1920".
            mJson.put("resolution", MDMUtils.mScreenWidth + "*" + MDMUtils.mScreenHeight);
            ResponseData data = new ResponseData();
            data.flag = 1;
            data.path = NetURL.DEVICE_ADD;
            data.type = InfoType.POST_REQUEST.toString();
            data.data = mJson;
            requestID = DataLoader.getInstance().loadData(this, data);
        }
    }

    private void loadData() {
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("username", userName);
            mJson.put("password", password);
            // Reads the device ID again at send time, so after a flag 1 reply it is the ID just
            // stored in notifyMessage.
            mJson.put("deviceId", SharedPreferenceUtil.getInstance().getString(Const.DEVICE_ID));
            ResponseData data = new ResponseData();
            data.flag = 2;
            data.path = NetURL.AUTH_LOGIN;
            data.type = InfoType.POST_REQUEST.toString();
            data.data = mJson;
            requestID = DataLoader.getInstance().loadData(this, data);
        }
    }

    private void loadUserDetail(String token, String userId) {
        JSONObject mJson = new JSONObject();
        mJson.put("token", token);
        mJson.put("userId", userId);
        ResponseData request = new ResponseData();
        request.flag = 4;
        request.path = NetURL.USER_DETAIL;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        // Unlike the two senders above, this one has no isHasTask check. It always submits and
        // overwrites requestID, so a cancel now targets the detail request.
        requestID = DataLoader.getInstance().loadData(this, request);
    }
    @Override
    public void preExecute(ResponseData request) {
        // Shown before each of the chained requests. Only the final success, an error or a cancel
        // removes it.
        showProgressDialog(this);
    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        if (request.flag == 1) {
            // The device ID is read from the "deviceId" field of the reply data. An empty value
            // throws instead of going on to the login.
            String mDeviceID = JSON.parseObject(response.data.toString()).getString("deviceId");
            if (StringUtil.isNotEmpty(mDeviceID)){
                SharedPreferenceUtil.getInstance().setString(Const.DEVICE_ID, mDeviceID);
                loadData();
            }else{
                throw new RuntimeException("获取设备ID失败");
            }
        } else if (request.flag == 2) {
            mToken = JSON.parseObject(response.data.toString(),Token.class);
            // The token and userId from the login reply are the only inputs to the detail request.
            loadUserDetail(mToken.token, mToken.userId);
        } else if (request.flag == 4) {
            removeProgressDialog();
            User temp = JSON.parseObject(response.data.toString(),User.class);
            SessionContext.mToken = mToken;
            SessionContext.mUser = temp;
            // Auto-login is switched on only after all three steps succeed. notifyError switches
            // it off for any failed step.
            SharedPreferenceUtil.getInstance().setString(Const.USER_TOKEN, JSON.toJSONString(SessionContext.mToken));
            SharedPreferenceUtil.getInstance().setString(Const.USER_NAME, userName);
            SharedPreferenceUtil.getInstance().setString(Const.USER_PASS, password);
            SharedPreferenceUtil.getInstance().setBoolean(Const.AUTO_LOGIN, true);
            TaskUtil.submitTask(new TaskSetTagAlias());
            if(StringUtil.isNotEmpty(mNextActivity)){
                // Loads the target screen by its class name. If the class cannot be found, the
                // exception leaves notifyMessage and the login screen is not finished.
                Class<?> mClass = Class.forName(mNextActivity);
                Intent intent = new Intent(this,mClass);
                intent.putExtras(mBundle);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this,MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response,
                            Exception e) {
        removeProgressDialog();
        SharedPreferenceUtil.getInstance().setBoolean(Const.AUTO_LOGIN, false);
        if (request.flag == 1) {
            String message = "登录失败";
            if (e instanceof ConnectException) {
                message = getString(R.string.dialog_tip_net_error);
            }
            CustomToast.show(message, Toast.LENGTH_LONG);
        } else if (request.flag == 2 || request.flag == 4) {
            // Clearing the stored device ID after a failed login or detail step means the next
            // attempt registers the device again before logging in.
            SharedPreferenceUtil.getInstance().setString(Const.DEVICE_ID, "");
            String message = null;
            if (e instanceof ConnectException) {
                message = getString(R.string.dialog_tip_net_error);
            } else if (response != null && response.data != null) {
                message = response.data.toString();
            } else {
                message = getString(R.string.dialog_tip_null_error);
            }
            CustomToast.show(message, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Drops the request that requestID currently tracks, which ends the chain at that step
        // because no reply will start the next request.
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }
}
