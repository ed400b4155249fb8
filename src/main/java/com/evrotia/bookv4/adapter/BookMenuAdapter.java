/*
 * Shows a book's chapter list. The row whose index equals lastMenu is highlighted in orange with
 * the reading percent. Other rows show, in priority order, a cached tag, a VIP tag for an unbought
 * VIP chapter, a bought tag for a bought VIP chapter, or nothing.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookMenu;

import java.util.List;

public class BookMenuAdapter extends BaseAdapter{
	private Context context;
	private List<BookMenu> list;
	private String lastMenu;
	private String percent;
	
	public BookMenuAdapter(Context context,List<BookMenu> list,String lastMenu,String percent){
		this.context = context;
		this.list = list;
		// Overwritten below, where a null or empty value becomes "0.0%".
		this.percent = percent;
		// A null or empty lastMenu defaults to "0", which highlights the first row.
		if(lastMenu!=null && !lastMenu.equals("")){
			this.lastMenu = lastMenu;
		}else{
			this.lastMenu = "0";
		}
		if(percent!=null && !percent.equals("")){
			this.percent = percent;
		}else{
			this.percent = "0.0%";
		}
		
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
	public View getView(int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(conversView==null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_menu, null);
			
			viewHolder.menuNameTv = (TextView)conversView.findViewById(R.id.tv_menu_name);
			viewHolder.menuStateTv = (TextView)conversView.findViewById(R.id.tv_menu_type);
			
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.menuNameTv.setText(list.get(position).MenuName);
		//判断是否在看
		if(Integer.parseInt(lastMenu)==position){
			viewHolder.menuNameTv.setTextColor(context.getResources().getColor(R.color._ff8126));
			viewHolder.menuStateTv.setTextColor(context.getResources().getColor(R.color._ff8126));
			viewHolder.menuStateTv.setText("["+percent+"]");
		}else{
			// A cached chapter shows the cached tag even when it is VIP.
			if(list.get(position).isCache){
				// The colour is reset to black because a recycled view may still carry the orange
				// highlight.
				viewHolder.menuNameTv.setTextColor(Color.BLACK);
				viewHolder.menuStateTv.setText(context.getString(R.string.had_cache));
				viewHolder.menuStateTv.setTextColor(context.getResources().getColor(R.color._888888));
			}else{
				viewHolder.menuNameTv.setTextColor(Color.BLACK);
				// A VIP chapter without an order shows [VIP], a VIP chapter with an order shows
				// the bought string, and any other chapter shows blank text.
				if(list.get(position).IsVip && !list.get(position).HasOrder){
					viewHolder.menuStateTv.setText("[VIP]");
					viewHolder.menuStateTv.setTextColor(context.getResources().getColor(R.color.item_book_menu_vip));
				}else if(list.get(position).IsVip && list.get(position).HasOrder){
					viewHolder.menuStateTv.setText(R.string.book_menu_has_buy);
					viewHolder.menuStateTv.setTextColor(Color.BLACK);
				}else{
					viewHolder.menuStateTv.setText("");
					viewHolder.menuStateTv.setTextColor(Color.BLACK);
				}
			}
		}
		
		return conversView;
	}

	
	private class ViewHolder{
		TextView menuNameTv;
		TextView menuStateTv;
	}
	
}
