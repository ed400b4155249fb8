/*
 * Lists reading special-effect choices as text rows with a selection marker. It reuses
 * ReadSettingBg items, but here getBg holds a string resource id rather than a drawable. Row views
 * are recycled through a holder kept in the view's tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.ReadSettingBg;

import java.util.List;

public class ReadSetingSpecialEAdapter extends BaseAdapter {

	private Context context;
	private List<ReadSettingBg> readSettingBgs;

	public ReadSetingSpecialEAdapter(Context context,
			List<ReadSettingBg> readSettingBgs) {
		super();
		this.context = context;
		this.readSettingBgs = readSettingBgs;
	}

	@Override
	public int getCount() {
		return readSettingBgs.size();
	}

	@Override
	public Object getItem(int position) {
		return readSettingBgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_read_special_effects, null);
			viewHold.iv_readseting_bg = (TextView) convertView
					.findViewById(R.id.iv_readseting_bg);
			viewHold.iv_readsetting_select = (ImageView) convertView
					.findViewById(R.id.iv_readsetting_select);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// getBg must be a valid string resource id here, or getString throws
		// Resources.NotFoundException.
		viewHold.iv_readseting_bg.setText(context.getResources().getString(
				readSettingBgs.get(position).getBg()));
		// The marker is set in both branches because a recycled row may still show the previous
		// row's marker.
		if (readSettingBgs.get(position).isSelect()) {
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
		} else {
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHold {
		TextView iv_readseting_bg;
		ImageView iv_readsetting_select;
	}

}
