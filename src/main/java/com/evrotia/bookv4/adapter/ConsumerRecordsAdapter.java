/*
 * Shows consumer records as rows of two text fields, the record's info and its add_time. Each row
 * is inflated once and keeps its two TextViews in a holder stored as the view's tag. A reused row
 * is only refilled.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.ConsumerRecords;

import java.util.List;

public class ConsumerRecordsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<ConsumerRecords> list;

	/**
	 * The list is kept as given, not copied, and must not be null, since getCount reads its size.
	 */
	public ConsumerRecordsAdapter(Context context, List<ConsumerRecords> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View conversView, ViewGroup parent) {
		ViewHold viewHold;
		if (conversView == null) {
			viewHold = new ViewHold();
			conversView = layoutInflater.inflate(R.layout.item_consumer_list, null);
			viewHold.recordsTv = (TextView) conversView.findViewById(R.id.tv_consumer_records);
			viewHold.dateTv = (TextView) conversView.findViewById(R.id.tv_consumer_date);
			conversView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) conversView.getTag();
		}

		// Both fields are rewritten on every bind, so a reused row never shows an older record.
		viewHold.dateTv.setText(list.get(position).add_time);
		viewHold.recordsTv.setText(list.get(position).info);

		return conversView;
	}

	private class ViewHold {
		TextView dateTv;
		TextView recordsTv;
	}
}
