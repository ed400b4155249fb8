/*
 * Lists the books under a label as text rows showing the book name, its bracketed type and its
 * author. Rows cache their text views in a ViewHolder tag. setData replaces the list with a copy
 * and triggers a redraw.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelBookAdapter extends BaseAdapter {
	private final static String TAG = LabelBookAdapter.class.getSimpleName();
	private List<BookInfo> labelBookList;
	private Context context;

	public LabelBookAdapter(Context context, List<BookInfo> labelBookList) {
		this.context = context;
		this.labelBookList = labelBookList;
		// The list passed in must not be null, since its size is logged here and later read by
		// getCount.
		LogUtils.debug(TAG, "LabelBookAdapter labelBookList :" + labelBookList.size());
	}
	
	public void setData(List<BookInfo> labelBookList) {
		// Copies the new list, so later edits to the caller's list are not seen until setData runs
		// again.
		this.labelBookList = new ArrayList<BookInfo>();
		this.labelBookList.addAll(labelBookList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return labelBookList.size();
	}

	@Override
	public Object getItem(int position) {
		return labelBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_guess_label_book, null);
			viewHolder.bookNameTv = (TextView) convertView.findViewById(R.id.tv_label_book_name);
			viewHolder.bookTypeTv = (TextView) convertView.findViewById(R.id.tv_label_book_type);
			viewHolder.bookAuthorTv = (TextView) convertView
					.findViewById(R.id.tv_label_book_author);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bookNameTv.setText(labelBookList.get(position).BookName);
		// The type name is wrapped in brackets, so an FtypeName of "X" shows as "[X]".
		viewHolder.bookTypeTv.setText("[" + labelBookList.get(position).FtypeName + "]");
		// A null author becomes an empty string, which also clears text left behind by a recycled
		// row.
		viewHolder.bookAuthorTv.setText(labelBookList.get(position).Author != null ? labelBookList
				.get(position).Author : "");
		return convertView;
	}

	private class ViewHolder {
		public TextView bookNameTv;
		public TextView bookTypeTv;
		public TextView bookAuthorTv;
	}
}
