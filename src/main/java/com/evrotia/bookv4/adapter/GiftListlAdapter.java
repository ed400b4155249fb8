/*
 * Shows activity gifts as rows with a title, info, receive time and a button whose label and tap
 * depend on two string flags. If is_start is "0", the button shows the time label. Otherwise, if
 * conditions is "0", it shows the condition label, and in all other cases the obtain label. A tap
 * in the first two states shows that same text as a toast. Only the third passes the position to
 * the ReaderDialog.OnDialogClickListener.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.ArrayList;
import java.util.List;

public class GiftListlAdapter extends BaseAdapter {

	List<ActivityGift> giftList;

	private Context context;

	ReaderDialog.OnDialogClickListener listener;

	public static final int REFRESH = 10102;

	/**
	 * Unlike setData, the constructor keeps the caller's list itself.
	 */
	public GiftListlAdapter(Context context, List<ActivityGift> giftList, ReaderDialog.OnDialogClickListener listener) {
		this.context = context;
		this.giftList = giftList;
		this.listener = listener;
	}

	/**
	 * Copies the given items into a fresh list, so later changes to the caller's list do not show,
	 * then redraws; null yields an empty list.
	 */
	public void setData(List<ActivityGift> giftList) {
		this.giftList = new ArrayList<ActivityGift>();
		if (giftList != null) {
			this.giftList.addAll(giftList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_dialog_gift, null);

			viewHolder.tv_vip_rank = (TextView) conversView.findViewById(R.id.tv_vip_rank);
			viewHolder.tv_gift_condition = (TextView) conversView.findViewById(R.id.tv_gift_condition);
			viewHolder.tv_gift_start = (TextView) conversView.findViewById(R.id.tv_gift_start);
			viewHolder.gift_btn = (Button) conversView.findViewById(R.id.gift_btn);

			conversView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}

		viewHolder.tv_vip_rank.setText(giftList.get(position).title);
		viewHolder.tv_gift_condition.setText(giftList.get(position).info);
		viewHolder.tv_gift_start.setText(giftList.get(position).receive_time);

		// equals is called on is_start and conditions, so both must be non-null; any value other
		// than "0" falls through to the next check.
		if (giftList.get(position).is_start.equals("0")) {
			viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_time));
		} else {
			if (giftList.get(position).conditions.equals("0")) {
				viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_condition));

			} else {
				viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_obtain));
			}
		}

		// The listener reads giftList at click time, so after setData the same position refers to
		// the new list.
		viewHolder.gift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (giftList.get(position).is_start.equals("0")) {
					Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_time),
							Toast.LENGTH_SHORT).show();
				} else {
					if (giftList.get(position).conditions.equals("0")) {
						Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_condition),
								Toast.LENGTH_SHORT).show();

					} else {
						// With no listener, a tap in the obtain state does nothing.
						if (listener != null) {
							listener.onDialogClick(position);
						}
					}
				}
			}
		});

		return conversView;
	}

	private class ViewHolder {

		TextView tv_vip_rank;
		TextView tv_gift_condition;
		TextView tv_gift_start;
		Button gift_btn;
	}

}
