/*
 * Feeds a list view with integral transaction rows, each showing the type, the amount transacted,
 * the amount left and the time taken from one bean. The adapter keeps the caller's list object
 * itself rather than a copy, and getCount and getItem read it directly, so it must not be null.
 */
package com.prisavan.viewer.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.viewer.camera.monitor.R;
import com.galdaDor.IntegralDetailedBean;

import java.util.ArrayList;

public class IntegralDetailedAdapter  extends BaseAdapter {
		
	public ArrayList<IntegralDetailedBean>  integralDetailedBeanList;
	private LayoutInflater mInflater;
	private Context context;
	
	public IntegralDetailedAdapter(Activity activity,ArrayList<IntegralDetailedBean> beans) {
		context = activity;
		integralDetailedBeanList = beans;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return integralDetailedBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return integralDetailedBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the four text views of an inflated row so that recycled rows skip findViewById.
	 */
	final class ViewHolder {
		public TextView leftIntegralTextView;
		public TextView integralTypeTextView;
		public TextView transactionIntegralTextView;
		public TextView transactionTimeTextView;
		
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated, and its holder stored as the tag, only when no view is offered
		// for reuse; reused views bring their holder back through getTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.integral_transaction_item,
					null);
			holder = new ViewHolder();
			holder.integralTypeTextView = (TextView) convertView
					.findViewById(R.id.integral_type_textview);
			holder.transactionIntegralTextView  = (TextView) convertView
					.findViewById(R.id.transaction_integral_textview);
			holder.leftIntegralTextView  = (TextView) convertView
					.findViewById(R.id.left_integral_textview);
			holder.transactionTimeTextView  = (TextView) convertView
					.findViewById(R.id.transaction_time_textview);
			convertView.setTag(holder);		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralDetailedBean bean = integralDetailedBeanList.get(position);
		// A null entry leaves the row showing whatever the recycled view last held.
		if(bean != null){
			holder.integralTypeTextView.setText(bean.getIntegralType());
			holder.transactionIntegralTextView.setText(bean.getTransactionIntegral());
			holder.leftIntegralTextView.setText(bean.getLeftIntegral());
			holder.transactionTimeTextView.setText(bean.getTransactionTime());
		}
		
		return convertView;
	}

}
