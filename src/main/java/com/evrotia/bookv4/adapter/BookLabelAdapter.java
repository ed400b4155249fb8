/*
 * Lists BookLabel bookmarks with their read time and content. The delete button removes the label
 * on a background thread through BookLabelUtil. On success it sends a REFRESH message carrying the
 * row position to the caller's Handler, which is left to update the list.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.logic.BookLabelUtil;

import java.util.List;

public class BookLabelAdapter extends BaseAdapter{
	/**
	 * The message.what value the caller's Handler must match to learn that a delete succeeded.
	 */
	public static final int REFRESH = 10102;
	Handler handler;
	private Context context;
	private List<BookLabel> list;
	
	public BookLabelAdapter(Context context,List<BookLabel> list,Handler handler){
		this.context = context;
		this.list = list;
		this.handler = handler;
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
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(conversView==null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_label, null);
			
			viewHolder.labelTime = (TextView)conversView.findViewById(R.id.tv_label_time);
			viewHolder.labelContent = (TextView)conversView.findViewById(R.id.tv_label_content);
			viewHolder.labelDelete = (ImageView)conversView.findViewById(R.id.label_delete_btn);
			
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.labelTime.setText(list.get(position).read_time);
		if(list.get(position).read_content != null){
			// trim only strips characters up to U+0020, so full-width ideographic spaces are
			// removed separately with replace.
			viewHolder.labelContent.setText(list.get(position).read_content.trim().replace("　", ""));
		}else{
			// Clears the text so a recycled row does not keep the previous label's content.
			viewHolder.labelContent.setText("");
		}
		viewHolder.labelDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The delete runs off the UI thread, so the result reaches the UI only through the
				// handler message.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						BookLabelUtil bookLabelUtil = new BookLabelUtil();
						// Identifies the label by its book_id together with buf_begin.
						boolean deleteFlag = bookLabelUtil.RemoveBookLabelByBookId(list.get(position).book_id,list.get(position).buf_begin);
						// If the delete fails, no message is sent and the row stays as it is.
						if(deleteFlag){
							Message message = new Message();
							message.what = REFRESH;
							message.arg1 = position;
							handler.sendMessage(message);
						}
					}
				}).start();
				
			}
		});
		
		return conversView;
	}

	private void removeLabel(final int position){
	}
	
	private class ViewHolder{
		TextView labelTime;
		TextView labelContent;
		ImageView labelDelete;
	}
	
}
