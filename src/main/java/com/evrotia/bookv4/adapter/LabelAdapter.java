/*
 * Shows a list of user labels, each with its name plus a check icon and background that reflect
 * the label's selected flag. Rows are inflated once and their views cached in a ViewHold tag. The
 * adapter reads the list it was given directly, so changes to selected values in that list appear
 * on the next redraw.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.UserLabel;

import java.util.List;

public class LabelAdapter extends BaseAdapter {
	private Context context;
	private List<UserLabel> labelList;
	public LabelAdapter(Context context, List<UserLabel> labelList) {
		this.context = context;
		this.labelList = labelList;
	}

	@Override
	public int getCount() {
		return labelList.size();
	}

	@Override
	public Object getItem(int position) {
		return labelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
			viewHold.labelNameTv = (TextView) convertView.findViewById(R.id.tv_label_name);
			viewHold.selectedIv = (ImageView) convertView.findViewById(R.id.iv_label_select);
			viewHold.lable_bg_lo = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.labelNameTv.setText(labelList.get(position).StypeName);
		// A selected value of 0 shows the default icon and clears the background's selected state.
		// A value of 1 shows the selected icon and sets that state. Any other value leaves
		// whatever a recycled row last showed.
		if (labelList.get(position).selected == 0) {
			viewHold.selectedIv.setImageResource(R.drawable.opt_def);
			viewHold.lable_bg_lo.setSelected(false);
		} else if(labelList.get(position).selected == 1){
			viewHold.selectedIv.setImageResource(R.drawable.option_select);
			viewHold.lable_bg_lo.setSelected(true);
		}
		return convertView;
	}

	private class ViewHold {
		public TextView labelNameTv;
		public ImageView selectedIv;
		public LinearLayout lable_bg_lo;
	}
}
