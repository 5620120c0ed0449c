package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ZBBean;
import com.alvenia.wenjiang.ui.activity.ZBDetailActivity;

import java.util.List;

/**
 * 直播列表：图片、标题、摘要和时间。点击打开直播详情，类型1（广播）带GuangBo标识。
 */
public class ZBFunAdapter extends ImageAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<ZBBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;
	/** 类型：0 直播，1 广播 */
	private int type = 0;

	public ZBFunAdapter(Context mContext, List<ZBBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置类型
	 */
	public void setType(int type) {
		this.type = type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ZBBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_wjzx_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		holder.tv_summary.setText(temp.summary);
		holder.tv_time.setText(temp.issueTime);
		loadImage(holder.image, temp.previewImage, temp.previewImage + position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The radio tab (type 1) asks the player to confirm before leaving.
				Intent intent = new Intent(mContext, ZBDetailActivity.class);
				intent.putExtra("ID", String.valueOf(temp.contentId));
				intent.putExtra("NAME", type == 1 ? "广播详情" : "直播详情");
				intent.putExtra("GuangBo", type == 1);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 图片 */
		ImageView image;
		/** 标题 */
		TextView tv_title;
		/** 摘要 */
		TextView tv_summary;
		/** 时间 */
		TextView tv_time;
	}
}
