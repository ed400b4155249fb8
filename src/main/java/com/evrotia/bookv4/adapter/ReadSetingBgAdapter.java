/*
 * Shows reading background choices as image tiles, with a marker on the selected one. Each tile's
 * image comes from bgDra by position. Its selected state both shows the marker and sets the tile's
 * selected flag, which lets the selector drawable switch its look.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.ReadSettingBg;

import java.util.List;

/**
 * 阅读背景适配器
 *
 */
public class ReadSetingBgAdapter extends BaseAdapter {

	private Context context;
	private List<ReadSettingBg> readSettingBgs;
	/**
	 * Background selectors indexed by position. There are only four, so the list may hold at most
	 * four items, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private int[] bgDra = { R.drawable.selector_setting_bg1,
			R.drawable.selector_setting_bg2, R.drawable.selector_setting_bg3,
			R.drawable.selector_setting_bg4 };

	public ReadSetingBgAdapter(Context context, List<ReadSettingBg> readSettingBgs) {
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
		// The layout is inflated only for a new row. A recycled row reuses the ImageViews cached
		// in its tag.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_read_setting_one_bg, null);
			viewHold.iv_readseting_bg = (ImageView) convertView
					.findViewById(R.id.iv_readseting_bg);
			viewHold.iv_readsetting_select = (ImageView) convertView
					.findViewById(R.id.iv_readsetting_select );
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.iv_readseting_bg.setBackgroundResource(bgDra[position]);
		// Both branches set the marker and the selected flag, because a recycled tile may still
		// carry the opposite state.
		if(readSettingBgs.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
			viewHold.iv_readseting_bg.setSelected(true);
		}else{
			viewHold.iv_readseting_bg.setSelected(false);
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHold {
		ImageView iv_readseting_bg;
		ImageView iv_readsetting_select;
	}

}
