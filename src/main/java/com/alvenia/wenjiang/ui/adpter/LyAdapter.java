/*
 * Binds a list of messages to chat rows of two kinds: a message with a replier is shown as
 * received, any other as sent. getItemViewType and getViewTypeCount report these two kinds, so the
 * list only hands back a recycled row of the same kind, and the ViewHolder made for that layout
 * stays valid. Received rows show the replier and the reply. Sent rows show the current user's
 * name from SessionContext, the message content and its sending status. Both kinds show a
 * timestamp only when it is at least a minute after the previous row's createTime.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramezo.sdk.util.DateUtil;
import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.net.bean.LyMessageBean;

import java.util.List;

public class LyAdapter extends BaseAdapter {

	private List<LyMessageBean> mBeans;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Row-type values must lie between 0 and getViewTypeCount() minus 1, so only 0 and 1 are used.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	public LyAdapter(Context mContext, List<LyMessageBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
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
	public int getItemViewType(int position) {
		LyMessageBean temp = mBeans.get(position);
		if (temp.replier != null) {
			return MESSAGE_TYPE_RECV_TXT;// 接受
		} else {
			return MESSAGE_TYPE_SENT_TXT;// 发出
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2; // 类型种类数
	}

	/**
	 * Must test replier the same way getItemViewType does, or a recycled row could hold the wrong
	 * layout for its type.
	 */
	private View createViewByMessage(int position) {
		LyMessageBean temp = mBeans.get(position);
		return (temp.replier != null) ? inflater.inflate(
				R.layout.row_received_message, null) : inflater.inflate(
				R.layout.row_sent_message, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LyMessageBean temp = mBeans.get(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = createViewByMessage(position);
			holder = new ViewHolder();
			holder.pb_sending = (ProgressBar) convertView
					.findViewById(R.id.pb_sending);
			holder.msg_status = (ImageView) convertView
					.findViewById(R.id.msg_status);

			holder.iv_username = (TextView) convertView
					.findViewById(R.id.iv_username);

			holder.tv_chatcontent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		if (getItemViewType(position) == MESSAGE_TYPE_RECV_TXT) {
			holder.iv_username.setText(temp.replier);

			holder.tv_chatcontent.setText(temp.reply);

			// The timestamp view is looked up on every bind rather than kept in the ViewHolder.
			TextView timestamp = (TextView) convertView
					.findViewById(R.id.timestamp);

			// The first row always shows its time. A later row hides it when it is under a minute
			// after the time the previous row shows: 10:00:00 then 10:00:45 is hidden, and 10:01:30
			// is shown. A negative difference also hides it. It is shown if either time is null.
			// The previous row is the user's own message (a sent row), which shows its createTime.
			if (position == 0) {
				timestamp.setText(temp.replyTime);
				timestamp.setVisibility(View.VISIBLE);
			} else {
				if (temp.replyTime != null
						&& mBeans.get(position - 1).createTime != null) {
					long c = DateUtil.str2Date(temp.replyTime).getTime()
							- DateUtil.str2Date(
									mBeans.get(position - 1).createTime)
									.getTime();
					if (c < 1000 * 60) {
						timestamp.setVisibility(View.GONE);
					} else {
						timestamp.setText(temp.replyTime);
						timestamp.setVisibility(View.VISIBLE);
					}
				} else {
					timestamp.setText(temp.replyTime);
					timestamp.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// The name is the nickname if it is non-empty, otherwise the username. With no user
			// loaded, the token's userId is used, which needs SessionContext.mToken to be set.
			if (SessionContext.mUser != null) {
				if (StringUtil.isNotEmpty(SessionContext.mUser.nickname)) {
					holder.iv_username
							.setText(SessionContext.mUser.nickname);
				} else {
					holder.iv_username
							.setText(SessionContext.mUser.username);
				}

			} else {
				holder.iv_username.setText(SessionContext.mToken.userId);
			}

			holder.tv_chatcontent.setText(temp.content);

			holder.msg_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			// Status 0 hides both indicators, 1 shows the status icon, and 2 shows the progress
			// bar. Any other value leaves the visibility from the row's previous bind.
			if (temp.status == 0) {
				holder.pb_sending.setVisibility(View.GONE);
				holder.msg_status.setVisibility(View.GONE);
			} else if (temp.status == 1) {
				holder.pb_sending.setVisibility(View.GONE);
				holder.msg_status.setVisibility(View.VISIBLE);
			} else if (temp.status == 2) {
				holder.pb_sending.setVisibility(View.VISIBLE);
				holder.msg_status.setVisibility(View.GONE);
			}

			TextView timestamp = (TextView) convertView
					.findViewById(R.id.timestamp);

			// Same rule as for received rows, but it uses this row's own createTime: 10:00:00
			// followed by 10:00:30 is hidden.
			if (position == 0) {
				timestamp.setText(temp.createTime);
				timestamp.setVisibility(View.VISIBLE);
			} else {
				if (temp.createTime != null
						&& mBeans.get(position - 1).createTime != null) {
					long c = DateUtil.str2Date(temp.createTime).getTime()
							- DateUtil.str2Date(
									mBeans.get(position - 1).createTime)
									.getTime();
					if (c < 1000 * 60) {
						timestamp.setVisibility(View.GONE);
					} else {
						timestamp.setText(temp.createTime);
						timestamp.setVisibility(View.VISIBLE);
					}
				} else {
					timestamp.setText(temp.createTime);
					timestamp.setVisibility(View.VISIBLE);
				}
			}

		}

		return convertView;
	}

	private final class ViewHolder {

		TextView iv_username;

		TextView tv_chatcontent;

		ProgressBar pb_sending;

		ImageView msg_status;
	}
}
