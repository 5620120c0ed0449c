/*
 * Shows a list of JiaoTongListBean records, each as three lines: the voilation text, then the date
 * after "时间：" and the address after "地点：", with rows reused through a ViewHolder.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.JiaoTongListBean;

import java.util.List;

public class JiaoTongListAdapter extends BaseAdapter {

	private Context mContext;
	private List<JiaoTongListBean> mBeans;
	private LayoutInflater mInflater;

	public JiaoTongListAdapter(Context mContext, List<JiaoTongListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mBeans != null ? mBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a negative position; a position past the end throws from
		// List.get.
		return mBeans != null && position >= 0 ? mBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JiaoTongListBean temp = mBeans.get(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jiaotong_list_item, null);
			holder = new ViewHolder();

			holder.list_item_tv1 = (TextView) convertView
					.findViewById(R.id.list_item_tv1);
			holder.list_item_tv2 = (TextView) convertView
					.findViewById(R.id.list_item_tv2);
			holder.list_item_tv3 = (TextView) convertView
					.findViewById(R.id.list_item_tv3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// String concatenation turns a null date or address into the text "null" after its label.
		holder.list_item_tv1.setText(temp.voilation);
		holder.list_item_tv2.setText("时间：" + temp.date);
		holder.list_item_tv3.setText("地点：" + temp.address);
		return convertView;
	}

	private final class ViewHolder {
		TextView list_item_tv1;
		TextView list_item_tv2;
		TextView list_item_tv3;
	}
}
