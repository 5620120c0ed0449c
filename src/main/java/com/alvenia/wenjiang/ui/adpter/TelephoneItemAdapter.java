/*
 * Lists phone number strings, each with a button that places a call to that number. getView reuses
 * rows through a ViewHolder and rebinds the button's listener on each call, so a recycled row
 * dials its current number.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvenia.wenjiang.R;

import java.util.List;

public class TelephoneItemAdapter extends BaseAdapter{
	
	/** 数据集合 */
	private List<String> mBeans;
	/** Context */
	private Context mContext;
	/** LayoutInflater */
	private LayoutInflater inflater;
	
	public TelephoneItemAdapter(Context c, List<String> mBeans){
		this.mContext = c;
		this.mBeans=mBeans;
		this.inflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mBeans!=null?mBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mBeans!=null&&position>=0?mBeans.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each entry is the number text as shown; the dialled form is derived in the click
		// handler.
		final String temp=mBeans.get(position);
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.lv_item_telphone_item, null);
			holder=new ViewHolder();
			holder.tv_phone=(TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_call= (Button) convertView.findViewById(R.id.tv_call);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.tv_phone.setText(String.valueOf(temp));
	    // Intent.ACTION_CALL starts the call without going through the dialer, which on Android
	    // needs the CALL_PHONE permission.
	    holder.tv_call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=null;
				// Everything from the first 转 onward is cut off before dialling, e.g.
				// "12345678转801" dials 12345678.
				if(temp.contains("转")){
				String phone=temp.replace(temp.substring(temp.indexOf("转"), temp.length()), "");
				intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				}else{
				intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + temp));
				}
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private final class ViewHolder{
		/**电话号码*/
		TextView tv_phone;
		/**拨打电话*/
		Button tv_call; 
	}

}
