/*
 * Shows one company's recruitment details. It reads the company id from the launching Intent,
 * posts it to the job-detail endpoint, and on the reply fills the name, phone and email views,
 * records a history entry and appends the returned jobs to the list adapter. The apply button
 * posts a resume request that uses the email from that reply, or, when no session is logged in,
 * opens a dialog that leads to the login screen. Both requests go through the DataLoader singleton
 * and share the single requestID field, so a new one starts only when no task with the current id
 * is pending. Replies arrive in notifyMessage or notifyError and are told apart by request.flag.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.net.bean.JobDetailBean;
import com.alvenia.wenjiang.ui.adpter.ZGZDetailAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ZGZDetailsActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {

	private TextView tv_mail;
	private TextView tv_phone;
	private TextView tv_title;
	private ListView listview;
	private Button btn_fjl;

	private CustomDialogUtil mTip;
	private ZGZDetailAdapter mZGZDetailAdapter;
	/**
	 * The list handed to the adapter; notifyMessage adds jobs here and then notifies the adapter.
	 */
	private List<JobDetailBean.Job> mBean = new ArrayList<>();

	/**
	 * Read from the "ID" extra; it stays null when the Intent has no extras, and is then sent as
	 * null in the detail request.
	 */
	private String companyId;
	/**
	 * Filled from the detail reply and sent by sendResume; it is null until that reply arrives.
	 */
	private String mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zgz_details);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("招聘详情");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		listview = (ListView) findViewById(R.id.listview);
		btn_fjl = (Button) findViewById(R.id.btn_fjl);
	}

	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		mTip = new CustomDialogUtil(this);
		mZGZDetailAdapter = new ZGZDetailAdapter(this, mBean);
		listview.setAdapter(mZGZDetailAdapter);

		// The detail request starts only after dealIntent has set companyId and the adapter is
		// attached, because the reply handler writes into both.
		loadData(true, false);
	}

	protected void dealIntent() {
		super.dealIntent();
		// Any failure while reading extras is swallowed, leaving companyId null.
		try {
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				companyId = mBundle.getString("ID");
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		btn_fjl.setOnClickListener(this);
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;

		case R.id.btn_fjl:
			// Only a logged-in session may apply, since sendResume reads the token and user id
			// from SessionContext.mToken.
			if (SessionContext.isLogin()) {
				// 发送简历
				sendResume(true);
			} else {
				mTip.setBtnText("确定", "取消");
				mTip.show("您还未登录，请登录后再查看");
				mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

					@Override
					public void rightBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
					}

					@Override
					public void leftBtn(CustomDialogUtil dialog) {
						// Passes the company id back under the same "ID" key that dealIntent
						// reads, plus this class name under mNextActivity.
						dialog.dismiss();
						Intent mIntent = new Intent(ZGZDetailsActivity.this, LoginActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("ID", companyId);
						mIntent.putExtras(mBundle);
						mIntent.putExtra("mNextActivity", ZGZDetailsActivity.class.getName());
						startActivity(mIntent);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts companyId with flag 1 so notifyMessage treats the reply as job details; nothing is
	 * sent while the task under requestID is still pending.
	 */
	private void loadData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("companyId", companyId);

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.JOB_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}

	/**
	 * Posts the session token, user id and saved email with flag 2; because it checks the same
	 * requestID as loadData, a tap while the detail request is still running does nothing.
	 */
	private void sendResume(boolean showProgress) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("token", SessionContext.mToken.token);
			mJson.put("userId", SessionContext.mToken.userId);
			mJson.put("email", mEmail);

			ResponseData request = new ResponseData();
			request.flag = 2;
			request.path = NetURL.RESUME_SEND;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}

	@Override
	public void preExecute(ResponseData request) {
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		removeProgressDialog();
		// Flag 1 is the detail reply: its JSON text is parsed into JobDetailBean, saved to the
		// history table keyed by companyId, and shown.
		if (request.flag == 1) {
			JobDetailBean mTemp = JSON.parseObject(response.data.toString(), JobDetailBean.class);
			DBUtil.saveCollected(Const.DB_HISTORY, getClass(), "招聘详情", companyId, mTemp.companyName, null, null);
			tv_title.setText(mTemp.companyName);
			tv_phone.setText("联系电话：" + mTemp.telephone);
			tv_mail.setText("邮箱：" + mTemp.email);
			// Kept for sendResume, which sends it as the email field.
			mEmail = mTemp.email;
			// Jobs are appended to whatever the list already holds; a reply without jobs leaves
			// the list unchanged.
			if (mTemp.jobs != null) {
				mBean.addAll(mTemp.jobs);
				mZGZDetailAdapter.notifyDataSetChanged();
			}
		} else if (request.flag == 2) {
			CustomToast.show("请求成功，服务器稍后会将用户的简历，以邮件附件的形式发送到企业邮箱", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// Picks the message in this order: a ConnectException gives the network-error string,
		// otherwise the response body text if there is one, otherwise the empty-response string.
		CustomToast.show( e instanceof ConnectException ? getString(R.string.dialog_tip_net_error)
				: (response != null && response.data != null ? response.data.toString() : getString(R.string.dialog_tip_null_error)),
				Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Abandons whichever request requestID currently names, detail or resume.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	/**
	 * On a cache hit, shows the bitmap sized to the screen width at once and clears both tags so
	 * the view carries no stale url. On a miss, it shows the placeholder, tags the view with tag
	 * and url, and asks ImageLoader to load in the background, setting the bitmap in the callback
	 * only if one arrives.
	 */
	public void loadImage(final ImageView iView, final String url, final String tag) {
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, MDMUtils.mScreenWidth,-1);
		if (bm != null) {
			iView.setImageBitmap(bm);
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		} else {
			iView.setImageResource(R.drawable.photo_moli);
			iView.setTag(tag);
			iView.setTag(R.id.image_url, url);
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if (bm != null) {
						iView.setImageBitmap(bm);
					}
				}
			}, url, tag, MDMUtils.mScreenWidth,-1,-1);
		}
    }
}
