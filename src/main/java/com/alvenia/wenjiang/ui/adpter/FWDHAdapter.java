/*
 * Lists service entries from ContentListBean, with the title as the name and the summary as the
 * phone number. A tap cleans the number before dialing. An empty summary does nothing, and all
 * text from the extension marker on is cut off and the rest trimmed. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ContentListBean;

import java.util.List;

/**
 * 服务电话列表：标题为服务名称，摘要为电话号码。点击直接拨打（需要CALL_PHONE权限）。
 */
public class FWDHAdapter extends BaseAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<ContentListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public FWDHAdapter(Context mContext, List<ContentListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mBeans != null ? mBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBeans != null && position >= 0 ? mBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContentListBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_fwdh_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		holder.tv_phone.setText(temp.summary);
		// The listener is replaced on every bind so a recycled row dials its current entry,
		// captured as temp.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = temp.summary;
				if (StringUtil.isEmpty(phone)) {
					return;
				}
				// As in TelephoneItemAdapter, everything from "转" (extension) on is dropped.
				if (phone.contains("转")) {
					// Example: "12345 转678" becomes "12345 ", and the trim below removes the
					// trailing space.
					phone = phone.substring(0, phone.indexOf("转"));
				}
				// ACTION_CALL starts the call directly, without the dialer asking first.
				mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim())));
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 服务名称 */
		TextView tv_title;
		/** 电话号码 */
		TextView tv_phone;
	}
}
