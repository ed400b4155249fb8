/*
 * Shows a list of topic rows, each with a book name, the topic content with smiley spans, a
 * comment count and a cover image sized from the screen width. getView reuses rows through a
 * ViewHolder and tags the cover with the row's position. Tapping the cover opens
 * BookDetailActivity with that row's bookInfo. Covers load through a FinalBitmap instance, whose
 * memory cache the owner can clear with recycleBitmap.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.SmileyParser;

import java.util.List;

public class TopicBelongMeAdapter extends BaseAdapter {
	private List<TopicBean> topicList = null;
	private Context context;
	private FinalBitmap fb;
	private SmileyParser parser;
	private BookTopicListener bookTopicListener;
	/**
	 * Screen width in pixels, read once in the constructor; new rows use it to size the cover
	 * image.
	 */
	int width;

	/**
	 * @param context
	 * @param topicList
	 */
	public TopicBelongMeAdapter(Context context, List<TopicBean> topicList, BookTopicListener bookTopicListener) {
		this.context = context;
		this.topicList = topicList;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.shape_book_imag_bg);
		fb = FinalBitmap.create(context);
		parser = SmileyParser.getInstance();
		this.bookTopicListener = bookTopicListener;
		width = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_belong_me, null);
			viewHolder.userImageIv = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
			viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_item_comment);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
			viewHolder.currContentTv = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
			viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_item_comment);
			// The cover takes a quarter of the screen width at a 3:4 ratio; dividing by 3 before
			// multiplying keeps it integral, e.g. width 1000 gives 250 wide and 250 / 3 * 4 = 332
			// high.
			int iv_width = width / 4;
			int iv_height = iv_width / 3 * 4;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
			viewHolder.userImageIv.setLayoutParams(params);
			viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The position of the row's latest bind (tagged below), not the one it was made for.
					intent.putExtra("bookInfo", topicList.get((Integer) v.getTag()).bookInfo);
					intent.setClass(context, BookDetailActivity.class);
					context.startActivity(intent);
				}
			});
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Retagging on every bind keeps the click listener, which is set only when the row is
		// created, pointing at the current position.
		viewHolder.userImageIv.setTag(position);
		viewHolder.userNameTv.setText(topicList.get(position).book_name);
		viewHolder.currContentTv.setText(parser.addSmileySpans(topicList.get(position).content));
		// Concatenating with an empty string makes a String, so setText always gets text; a bare
		// int would select the resource-id overload instead.
		viewHolder.commentTv.setText(topicList.get(position).count + "");
		// A null or empty URL shows the default picture, which also replaces any image a recycled
		// row carried from its previous item.
		if (topicList.get(position).image_url != null && !topicList.get(position).image_url.equals("")) {
			fb.display(viewHolder.userImageIv, topicList.get(position).image_url);
		} else {
			viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView userImageIv;

		public TextView userNameTv, currContentTv, commentTv;

		public ImageView commentIv;

	}

	public interface BookTopicListener {
		public void zanOnclick(Topic topic);

		public void commentOnclick(Topic topic);

		public void introOnclick(Topic topic);
	}

	/**
	 * Not called within this adapter; its owner decides when the cached bitmaps of fb are dropped.
	 */
	public void recycleBitmap() {
		fb.clearMemeoryCache();
	}

}
