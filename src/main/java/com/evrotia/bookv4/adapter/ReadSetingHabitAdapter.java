/*
 * Lists reading habit options as text rows, each with a marker shown only for the entry whose
 * isSelect is true. Rows are recycled through a holder kept in the view's tag.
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
import com.evrotia.bookv4.been.ReadSettingHabit;

import java.util.List;

public class ReadSetingHabitAdapter extends BaseAdapter{

	private Context context ;
	private List<ReadSettingHabit> readSettingHabits;
	public ReadSetingHabitAdapter(Context context, List<ReadSettingHabit> readSettingHabits) {
		super();
		this.context = context;
		this.readSettingHabits = readSettingHabits;
	}

	@Override
	public int getCount() {
		return readSettingHabits.size();
	}

	@Override
	public Object getItem(int position) {
		return readSettingHabits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if(convertView == null){
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read_setting_habit, null);
			// This holder field is cast to TextView and receives the habit text.
			viewHold.iv_readseting_habit = (TextView) convertView.findViewById(R.id.iv_readseting_habit);
			viewHold.iv_readsetting_select = (ImageView) convertView.findViewById(R.id.iv_readsetting_select );
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		// Text and marker are both set for every position, so a recycled row shows only the
		// current habit.
		viewHold.iv_readseting_habit.setText(readSettingHabits.get(position).habit);
		// The marker is set in both branches because a recycled row may still show the previous
		// row's marker.
		if(readSettingHabits.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
		}else{
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHold{
		TextView iv_readseting_habit;
		ImageView iv_readsetting_select;
		
	}

}
