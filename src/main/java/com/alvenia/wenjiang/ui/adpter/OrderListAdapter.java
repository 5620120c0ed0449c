/*
 * Binds a list of order beans to rows of the order_list_item layout, one row per order, showing
 * product name, amount, a status label and creation time. getView reuses row views through a
 * ViewHolder kept in the view's tag, and tapping a row opens OrderDetailActivity for that order.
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
import com.alvenia.wenjiang.net.bean.OrderListBean;
import com.alvenia.wenjiang.ui.activity.OrderDetailActivity;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<OrderListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	

	public OrderListAdapter(Context mContext, List<OrderListBean> mBeans) {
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
		// Returns null for a null list or a negative position; any other position goes straight to
		// List.get.
		return mBeans != null && position >= 0 ? mBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderListBean temp = mBeans.get(position);
		ViewHolder holder;
		// A fresh view is inflated and its four text views are looked up once; recycled views
		// carry the holder in their tag, which skips those lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.list_item_tv1 = (TextView) convertView.findViewById(R.id.list_item_tv1);
			holder.list_item_tv2 = (TextView) convertView.findViewById(R.id.list_item_tv2);
			holder.list_item_tv3 = (TextView) convertView.findViewById(R.id.list_item_tv3);
			holder.list_item_tv4 = (TextView) convertView.findViewById(R.id.list_item_tv4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.list_item_tv1.setText(temp.productName);
		// The amount is joined after the yen sign by string concatenation, e.g. amount 25 shows as
		// ¥25.
		holder.list_item_tv2.setText("¥"+temp.amount);
		// Only codes 1, 2, 8 and 9 set a label. For null or any other code, tv3 is left empty, not
		// showing a reused view's previous row's label.
		holder.list_item_tv3.setText("");
		if(temp.orderStatus!=null){
			if(temp.orderStatus==1){
				holder.list_item_tv3.setText("未支付");
			}else if(temp.orderStatus==2){
				holder.list_item_tv3.setText("已付款");
			}else if(temp.orderStatus==8){
				holder.list_item_tv3.setText("未使用优惠劵");
			}else if(temp.orderStatus==9){
				holder.list_item_tv3.setText("已使用优惠劵");
			}
		}
		
		holder.list_item_tv4.setText(temp.createTime);
		
		// The listener is replaced on every bind, so a recycled row opens the order it now shows,
		// not the one it was built for; the order id travels under the extra key "id".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,OrderDetailActivity.class);
				intent.putExtra("id", temp.orderId);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		TextView list_item_tv1;
	    TextView list_item_tv2;
		TextView list_item_tv3;
		TextView list_item_tv4;
	}
}
