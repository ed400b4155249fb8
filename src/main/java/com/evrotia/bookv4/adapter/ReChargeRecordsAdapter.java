/*
 * Shows recharge records as a list, one row per RechargeRecords entry, with its info text and
 * reach_time date. Row views are reused through a holder stored in the view's tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.RechargeRecords;

import java.util.List;

public class ReChargeRecordsAdapter extends BaseAdapter {
	/**
	 * Held by reference, so callers that change this list must call notifyDataSetChanged for the
	 * rows to update.
	 */
	private List<RechargeRecords> list;
	private LayoutInflater layoutInflater;

	public ReChargeRecordsAdapter(Context context,List<RechargeRecords> list) {
		this.list  = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold ;
		// A new row is inflated once and its two TextViews are cached in the tag. Both texts are
		// overwritten for every position, so a recycled row never shows a stale record.
		if(convertView == null){
			viewHold = new ViewHold();
			convertView =layoutInflater.inflate(R.layout.item_consumer_list, null);
			viewHold.recordsTv = (TextView) convertView.findViewById(R.id.tv_consumer_records);
			viewHold.dateTv= (TextView) convertView.findViewById(R.id.tv_consumer_date);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.dateTv.setText(list.get(position).reach_time);
		viewHold.recordsTv.setText(list.get(position).info);
		return convertView;
	}
	
	private class ViewHold{
		TextView dateTv;
		TextView recordsTv;
	}

}
