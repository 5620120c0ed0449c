/*
 * Binds MessageListBean records into rows with a title, summary, issue time and view count. A tap
 * opens the message detail screen for that record, with its messageId in the "id" extra. Rows are
 * recycled through a ViewHolder kept in the view's tag, and every bind overwrites all four texts.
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
import com.alvenia.wenjiang.net.bean.MessageListBean;
import com.alvenia.wenjiang.ui.activity.MessageRecordDetailActivity;

import java.util.List;

/**
 * 消息记录列表：标题、摘要、时间和浏览次数。点击打开消息详情。
 */
public class MessageRecordListAdapter extends BaseAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<MessageListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public MessageRecordListAdapter(Context mContext, List<MessageListBean> mBeans) {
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
		final MessageListBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_message_record_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		holder.tv_summary.setText(temp.summary);
		holder.tv_time.setText(temp.issueTime);
		// Example: viewCount 12 shows "浏览12次".
		holder.tv_count.setText("浏览" + temp.viewCount + "次");
		// Replaced on every bind so a recycled row opens its current record.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageRecordDetailActivity.class);
				// The key is lower-case "id", unlike the "ID" the content adapters use, so the
				// detail screen has to read this key.
				intent.putExtra("id", temp.messageId);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 标题 */
		TextView tv_title;
		/** 摘要 */
		TextView tv_summary;
		/** 时间 */
		TextView tv_time;
		/** 浏览次数 */
		TextView tv_count;
	}
}
