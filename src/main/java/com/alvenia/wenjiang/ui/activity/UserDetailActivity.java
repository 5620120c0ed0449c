/*
 * Edits the logged-in user's profile. The form is filled from SessionContext.mUser, and the change
 * button posts the fields as a form to the user-update endpoint. An avatar comes from the camera
 * or the gallery; both results go through a crop step chained in onActivityResult. The crop writes
 * temp.jpg, whose path becomes mPath and is shown in the image view, and loadData adds it as
 * avatarFile only after a crop has finished. The DataCallback methods show and hide the progress
 * dialog. On success they replace SessionContext.mUser with the parsed response; on failure they
 * show an error toast.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.ThumbnailUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.User;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息修改界面
 */
public class UserDetailActivity extends BaseActivity implements
		DialogInterface.OnCancelListener, DataCallback {

	private ImageView iv_img;
	private EditText et_nickname, et_qb, et_cph, et_cjh, et_db, et_sb;
	private Spinner sp_sex;
	private Button btn_change;
	/**
	 * Trimmed copies of the form fields, refreshed on each change-button click just before
	 * loadData reads them.
	 */
	private String nicheng, sb, qb, db, cjh, cph;
	private CustomDialogUtil mTip;
	/**
	 * Path of the cropped avatar, set only when a crop returns RESULT_OK; while it is empty,
	 * loadData sends no avatarFile.
	 */
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_detail);
		this.initViews();
		this.initParams();
		this.initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.btn_change = (Button) this.findViewById(R.id.btn_change);
		this.et_nickname = (EditText) this.findViewById(R.id.et_nickname);
		this.sp_sex = (Spinner) this.findViewById(R.id.sp_sex);
		this.tv_center_title.setText("用户信息");
		this.iv_img = (ImageView) this.findViewById(R.id.iv_img);
		this.et_qb = (EditText) this.findViewById(R.id.et_qb);
		this.et_cph = (EditText) this.findViewById(R.id.et_cph);
		this.et_sb = (EditText) this.findViewById(R.id.et_sb);
		this.et_db = (EditText) this.findViewById(R.id.et_db);
		this.et_cjh = (EditText) this.findViewById(R.id.et_cjh);
	}

	@Override
	protected void initParams() {
		super.initParams();
		// One dialog helper is reused for every avatar-source prompt.
		this.mTip = new CustomDialogUtil(this);
		if (SessionContext.mUser != null) {
			User user = SessionContext.mUser;
			// The avatar loads asynchronously and is rounded in the callback; a null bitmap leaves
			// the image view unchanged.
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {

				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if (bm != null) {
						iv_img.setImageBitmap(ThumbnailUtil
								.getRoundImage(bm));
					}
				}
			}, user.avatar);
			// Each field here matches a User field and the same-named JSON key that loadData sends
			// back.
			this.et_nickname.setText(user.nickname);
			this.et_sb.setText(user.waterIdentification);
			this.et_qb.setText(user.gasIdentification);
			this.et_db.setText(user.electricityIdentification);
			this.et_cph.setText(user.licensePlate);
			this.et_cjh.setText(user.engineNumber);
		}

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.iv_img.setOnClickListener(this);
		this.tv_left_title_layout.setOnClickListener(this);
		this.btn_change.setOnClickListener(this);
	}

	public void onDestory() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			// 模拟返回键退回
			this.finish();
			break;
		case R.id.iv_img:
			// As wired below, leftBtn opens the gallery picker and rightBtn the camera; both
			// dismiss the dialog whether or not storage is available.
			mTip.setBtnText("图库", "相机");
			mTip.show("请选择头像获取方式");
			mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					if (MDMUtils.isSDCardEnable()) {
						// temp.jpg is shared by the whole avatar flow: the camera writes it, the
						// crop overwrites it and the crop result reads it back.
						File file = new File(MDMUtils.getAppSDRootDir(),
								"temp.jpg");
						// deleteOnExit only schedules removal for when the VM exits; the file
						// stays in place for the camera to write.
						file.deleteOnExit();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						intent.putExtra("android.intent.extra.screenOrientation",
								false);
						UserDetailActivity.this.startActivityForResult(intent,
								Const.ACTIVITY_IMAGE_CAPTURE);
					} else {
						CustomToast.show("内存卡不可用，请检测内存卡",
								Toast.LENGTH_LONG);
					}
					dialog.dismiss();
				}

				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					if (MDMUtils.isSDCardEnable()) {
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						i.setType("image/*");
						UserDetailActivity.this.startActivityForResult(i,
								Const.ACTIVITY_GET_IMAGE);
					} else {
						CustomToast.show("内存卡不可用，请检测内存卡",
								Toast.LENGTH_LONG);
					}
					dialog.dismiss();
				}
			});
			break;
		case R.id.btn_change:
			// Values are trimmed but not validated, so empty fields are still sent as empty
			// strings.
			this.nicheng = this.et_nickname.getText().toString().trim();
			this.sb = this.et_sb.getText().toString().trim();
			this.qb = this.et_qb.getText().toString().trim();
			this.db = this.et_db.getText().toString().trim();
			this.cph = this.et_cph.getText().toString().trim();
			this.cjh = this.et_cjh.getText().toString().trim();
			this.loadData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera, are ignored, so mPath keeps
		// whatever value it had before.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case Const.ACTIVITY_IMAGE_CAPTURE:
				// The camera was given EXTRA_OUTPUT, so its picture is read from the fixed file
				// instead of from the result intent.
				String filePath = MDMUtils.getAppSDRootDir() + "temp.jpg";
				Uri uri = Uri.fromFile(new File(filePath));
				tailorImg(uri);
				break;
			case Const.ACTIVITY_GET_IMAGE:
				Uri imageUri = data.getData();
				tailorImg(imageUri);
				break;
			case Const.ACTIVITY_TAILOR:
				mPath = MDMUtils.getAppSDRootDir() + "temp.jpg";
				// decodeFile returns null for an unreadable file, which clears the image view.
				this.iv_img.setImageBitmap(BitmapFactory.decodeFile(mPath,
						null));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void tailorImg(Uri uri) {
		try {
			// Requests a square 1:1 crop scaled to 240 by 240 and written back to temp.jpg; if no
			// activity handles the action, the error is printed and nothing else happens.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("output",
					Uri.fromFile(new File(MDMUtils.getAppSDRootDir()
							+ "temp.jpg")));
			startActivityForResult(intent, Const.ACTIVITY_TAILOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		// A new update is skipped while the previous request with this ID is still pending.
		if (!DataLoader.getInstance().isHasTask(this.requestID)) {
			Map<String, Object> headers = new HashMap<String, Object>();
			// The token header and the userId are added only when a session is logged in.
			if (SessionContext.isLogin()) {
				headers.put("token", SessionContext.mToken.token);
			}
			JSONObject mJson = new JSONObject();
			if (SessionContext.isLogin()) {
				mJson.put("userId", SessionContext.mToken.userId);
			}
			mJson.put("nickname", this.nicheng);
			mJson.put("waterIdentification", this.sb);
			mJson.put("gasIdentification", this.qb);
			mJson.put("electricityIdentification", this.db);
			mJson.put("licensePlate", this.cph);
			mJson.put("engineNumber", this.cjh);
			if (StringUtil.isNotEmpty(this.mPath)) {
				File mFile = new File(this.mPath);
				mJson.put("avatarFile", mFile);
			}
			ResponseData data = new ResponseData();
			// Flag 1 tags this request, and notifyError shows messages only for that flag.
			data.flag = 1;
			data.isForm = true;
			data.header = headers;
			data.path = NetURL.USER_UPDATE;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			this.requestID = DataLoader.getInstance().loadData(this, data);
		}
	}

	@Override
	public void preExecute(final ResponseData request) {
		this.showProgressDialog(this);
	}

	@Override
	public void notifyMessage(final ResponseData request,
			final ResponseData response) throws Exception {
		this.removeProgressDialog();
		// The response body is parsed into a new User that replaces the session copy; a parse
		// exception propagates through the declared throws.
		SessionContext.mUser = JSON.parseObject(response.data.toString(), User.class);
		CustomToast.show("用户信息修改成功", Toast.LENGTH_LONG);
	}

	@Override
	public void notifyError(final ResponseData request,
			final ResponseData response, final Exception e) {
		this.removeProgressDialog();
		// A ConnectException shows the network-error text; otherwise the response body is shown if
		// present, or the null-error text.
		if (request.flag == 1) {
			if (e instanceof ConnectException) {
				CustomToast.show(
						this.getString(R.string.dialog_tip_net_error),
						Toast.LENGTH_LONG);
				return;
			}
			if ((response != null) && (response.data != null)) {
				CustomToast.show(response.data.toString(),
						Toast.LENGTH_LONG);
			} else {
				CustomToast.show(
						this.getString(R.string.dialog_tip_null_error),
						Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling clears the pending update request by its ID and hides the progress dialog.
		DataLoader.getInstance().clearRequest(this.requestID);
		this.removeProgressDialog();
	}
}
