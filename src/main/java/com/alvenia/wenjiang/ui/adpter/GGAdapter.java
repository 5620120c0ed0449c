/*
 * Shows recruitment notices as rows with a title and an issue time. A tap opens the shared content
 * detail screen, with that notice's contentId in ID and a fixed title in NAME. Rows are recycled
 * through a ViewHolder kept in the view's tag, and every bind overwrites both texts.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.activity.ZXXQDetailActivity;

import java.util.List;

/**
 * 招聘公告列表：标题和时间。点击打开公告详情。
 */
public class GGAdapter extends BaseAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<ContentListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public GGAdapter(Context mContext, List<ContentListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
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
			convertView = inflater.inflate(R.layout.lv_gg_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		holder.tv_time.setText(temp.issueTime);
		// Set on every bind so a recycled row opens its current notice.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZXXQDetailActivity.class);
				// String.valueOf makes ID a String extra whatever type contentId has, matching the
				// other adapters that open this screen.
				intent.putExtra("ID", String.valueOf(temp.contentId));
				// The title is fixed here, whereas WJZXFunAdapter takes it from its caller.
				intent.putExtra("NAME", "公告详情");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 标题 */
		TextView tv_title;
		/** 时间 */
		TextView tv_time;
	}
}
