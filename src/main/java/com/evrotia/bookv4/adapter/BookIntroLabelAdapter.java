/*
 * Shows a String array as a list of labels, giving each label a background picked at random from
 * four colour resources each time its row is bound.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.Random;

public class BookIntroLabelAdapter extends BaseAdapter{
	public static final int REFRESH = 10102;
	Handler handler;
	private Context context;
	private String[] list;
	/**
	 * Holds four entries, matching the bound of nextInt(4) below, which picks an index from 0 to
	 * 3.
	 */
	private int[] color = new int[]{R.color._83b3c7,R.color._9bce95,R.color._d2aaaa,R.color._a5937f}; 
	
	public BookIntroLabelAdapter(Context context,String[] list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(conversView==null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_intro_label, null);
			
			viewHolder.tv_label_name = (TextView)conversView.findViewById(R.id.tv_label_name);
			
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conversView.getTag();
		}
		// A fresh Random on each bind means a label's colour can change whenever its row is
		// rebound, for example on scroll.
		Random random = new Random();
		int pick = random.nextInt(4);
		viewHolder.tv_label_name.setText(list[position]);
		// getColor resolves the colour resource id to the actual colour value.
		viewHolder.tv_label_name.setBackgroundColor(context.getResources().getColor(color[pick]));
		return conversView;
	}

	
	private class ViewHolder{
		TextView tv_label_name;
	}
}
