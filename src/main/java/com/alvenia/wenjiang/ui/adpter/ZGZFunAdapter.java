package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.JobListBean;
import com.alvenia.wenjiang.ui.activity.ZGZDetailsActivity;

import java.util.List;

/**
 * 招聘列表：每行一个公司和它的职位。点击打开招聘详情。
 */
public class ZGZFunAdapter extends BaseAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<JobListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public ZGZFunAdapter(Context mContext, List<JobListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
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
		final JobListBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_zgz_item, null);
			holder = new ViewHolder();
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_jobs = (TextView) convertView.findViewById(R.id.tv_jobs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_company.setText(temp.companyName);
		// One line per position, e.g. "会计(3人,男)".
		StringBuilder builder = new StringBuilder();
		if (temp.jobs != null) {
			for (JobListBean.Job job : temp.jobs) {
				if (builder.length() > 0) {
					builder.append("\n");
				}
				builder.append(job.position);
				builder.append("(").append(job.jobAccount).append("人");
				if (job.sex != null) {
					builder.append(",").append(job.sex);
				}
				builder.append(")");
			}
		}
		holder.tv_jobs.setText(builder);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ZGZDetailsActivity reads ID with getExtras().getString, so it goes as a String.
				Intent intent = new Intent(mContext, ZGZDetailsActivity.class);
				intent.putExtra("ID", String.valueOf(temp.companyId));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 公司名称 */
		TextView tv_company;
		/** 职位 */
		TextView tv_jobs;
	}
}
