/*
 * Each row shows a group of up to three related books as cover images with names. Covers are sized
 * to a quarter of the screen width at a 3:4 ratio. Touches on a row's container are forwarded to
 * the ReaderGallery so it can track gestures. Tapping a cover opens BookDetailActivity for that
 * book through startActivityForResult on the hosting activity.
 */
package com.evrotia.bookv4.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.ReaderGallery;

import java.util.List;

public class BookIntroRelateAdapter extends BaseAdapter{
	
	
	private BookDetailActivity activity;
	/**
	 * Each inner list is one row; it must hold at least one book, and only the first three are
	 * shown.
	 */
	private List<List<BookInfo>> bookList;
	private ReaderGallery gallery;
	private FinalBitmap fb;
	private int iv_width;
	private int iv_height;
	
	public BookIntroRelateAdapter(ReaderGallery gallery,BookDetailActivity activity,List<List<BookInfo>> bookList){
		this.activity = activity;
		this.bookList = bookList;
		this.gallery = gallery;
		int  width =activity.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(activity);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default);
		// Integer math divides before it multiplies: width 1080 gives 270 by 360, but width 1000
		// gives 250 by 332, since 250/3 truncates to 83.
		iv_width = width/4;
		iv_height = iv_width/3*4;
	}
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(conversView==null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(activity).inflate(R.layout.item_book_relate, null);
			viewHolder.ll_relate_more_book = (LinearLayout)conversView.findViewById(R.id.ll_relate_more_book);
			viewHolder.tv_book_relate1     = (TextView)conversView.findViewById(R.id.tv_book_relate1);
			viewHolder.tv_book_relate2     = (TextView)conversView.findViewById(R.id.tv_book_relate2);
			viewHolder.tv_book_relate3     = (TextView)conversView.findViewById(R.id.tv_book_relate3);
			viewHolder.iv_book_realte1     = (ImageView) conversView.findViewById(R.id.iv_book_realte1);
			viewHolder.iv_book_realte2     = (ImageView) conversView.findViewById(R.id.iv_book_realte2);
			viewHolder.iv_book_realte3     = (ImageView) conversView.findViewById(R.id.iv_book_realte3);
			
			// One LayoutParams object is shared by all three covers and set only on inflation, so
			// recycled rows keep the size.
			RelativeLayout.LayoutParams  layout = new RelativeLayout.LayoutParams(iv_width, iv_height);
			viewHolder.iv_book_realte1.setLayoutParams(layout);
			viewHolder.iv_book_realte2.setLayoutParams(layout);
			viewHolder.iv_book_realte3.setLayoutParams(layout);
			
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conversView.getTag();
		}
		// Slot 1 is always filled, so an empty group throws IndexOutOfBoundsException here.
		viewHolder.tv_book_relate1.setText(bookList.get(position).get(0).BookName);
		fb.display(viewHolder.iv_book_realte1, bookList.get(position).get(0).Webface);
		// Slots 2 and 3 are made VISIBLE again when present because a recycled row may have hidden
		// them.
		if(bookList.get(position).size()>1){
			viewHolder.tv_book_relate2.setVisibility(View.VISIBLE);
			viewHolder.iv_book_realte2.setVisibility(View.VISIBLE);
			viewHolder.tv_book_relate2.setText(bookList.get(position).get(1).BookName);
			fb.display(viewHolder.iv_book_realte2, bookList.get(position).get(1).Webface);
		}else{
			viewHolder.tv_book_relate2.setVisibility(View.GONE);
			viewHolder.iv_book_realte2.setVisibility(View.GONE);
		}
		if(bookList.get(position).size()>2){
			viewHolder.tv_book_relate3.setVisibility(View.VISIBLE);
			viewHolder.iv_book_realte3.setVisibility(View.VISIBLE);
			viewHolder.tv_book_relate3.setText(bookList.get(position).get(2).BookName);
			fb.display(viewHolder.iv_book_realte3, bookList.get(position).get(2).Webface);
		}else{
			viewHolder.tv_book_relate3.setVisibility(View.GONE);
			viewHolder.iv_book_realte3.setVisibility(View.GONE);
		}
		
		// Every MotionEvent goes to the gallery; returning false leaves the event unconsumed, so
		// the covers still receive their clicks.
		viewHolder.ll_relate_more_book.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gallery.onTouchEvent(event);
				return false;
			}
		});
		
		viewHolder.iv_book_realte1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		   		// The lookup happens at click time, using the position captured when the row was
		   		// bound.
		   		intent.putExtra("bookInfo", bookList.get(position).get(0));
				intent.setClass(activity,BookDetailActivity.class);
				// Request code 32021 is what the activity's onActivityResult receives when the
				// detail screen returns.
				activity.startActivityForResult(intent, 32021);
		   		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		
		viewHolder.iv_book_realte2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		   		intent.putExtra("bookInfo", bookList.get(position).get(1));
				intent.setClass(activity,BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
		   		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		
		viewHolder.iv_book_realte3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		   		intent.putExtra("bookInfo", bookList.get(position).get(2));
				intent.setClass(activity,BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
		   		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		
		return conversView;
	}

	
	private class ViewHolder{
		LinearLayout ll_relate_more_book;
		TextView tv_book_relate1;
		TextView tv_book_relate2;
		TextView tv_book_relate3;
		ImageView iv_book_realte1;
		ImageView iv_book_realte2;
		ImageView iv_book_realte3;
	}
}
