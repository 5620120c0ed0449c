/*
 * Fills a list with job entries: each row shows the position title, a bracketed note of headcount
 * and sex, probation and official salaries, and the duties text. getView inflates a row only once,
 * keeps its TextViews in a ViewHolder stored as the view's tag, and on every bind overwrites all
 * five fields, so recycled rows keep nothing from earlier jobs.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.JobDetailBean.Job;

import java.util.List;

public class ZGZDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Job> mBeans;// 数据
    private LayoutInflater inflater;
    public ZGZDetailAdapter(Context context, List<Job> beans) {
        mContext = context;
        mBeans = beans;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return (mBeans != null) ? mBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only negative positions return null; a position past the end throws from List.get.
        return (mBeans == null || position < 0) ? null : mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final Job temp = mBeans.get(position);
       ViewHolder holder;
       if (convertView == null) {
           convertView = inflater.inflate(R.layout.lv_job_detail_item, null);
           holder = new ViewHolder();
           holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
           holder.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
           holder.tv_probationSalary = (TextView) convertView.findViewById(R.id.tv_probationSalary);
           holder.tv_officialSalary = (TextView) convertView.findViewById(R.id.tv_officialSalary);
           holder.tv_responsibility = (TextView) convertView.findViewById(R.id.tv_responsibility);
           convertView.setTag(holder);
       } else {
           holder = (ViewHolder) convertView.getTag();
       }
       
       holder.tv_position.setText(temp.position);
       // The bracket text is built from whichever parts exist: jobAccount "3" with sex "男" gives
       // "(3人,男)", jobAccount alone gives "(3人)", and sex alone gives "(男)". With neither, the
       // field is cleared.
       if (temp.jobAccount != null || temp.sex != null) {
           StringBuilder builder = new StringBuilder();
           builder.append("(");
           if (temp.jobAccount != null) {
               builder.append(temp.jobAccount);
               builder.append(temp.sex != null ? "人," : "人");
           }
           if (temp.sex != null) {
               builder.append(temp.sex);
           }
           builder.append(")");
           holder.tv_other.setText(builder);
       } else {
           holder.tv_other.setText("");
       }
       
       holder.tv_probationSalary.setText(temp.probationSalary);
       holder.tv_officialSalary.setText(temp.officialSalary);
       // Duties are trimmed of surrounding whitespace; a null value shows "无" instead.
       holder.tv_responsibility.setText(temp.responsibility != null?temp .responsibility.trim():"无");
       
       return convertView;
    }
    private final class ViewHolder {
        TextView tv_position;
        TextView tv_other;
        TextView tv_probationSalary;
        TextView tv_officialSalary;
        TextView tv_responsibility;
   }
}
