/*
 * Feeds a list view with topic rows, each showing the poster's avatar, name, smiley-parsed content
 * and like and comment counts. getView inflates a row once, keeps its child views in a ViewHolder
 * stored as the view's tag, and then rebinds data and click handlers on every call. Comment and
 * avatar taps go to the BookTopicListener given at construction. The like area only shows a toast,
 * and only for a topic already liked. setDatas swaps in a copy of a new list and asks the view to
 * redraw.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.widget.SmileyParser;

import java.util.ArrayList;
import java.util.List;

public class HotTopicAdapter extends BaseAdapter {
	private List<Topic> datas;
	private SmileyParser parser;
	private LayoutInflater inflater;
	private Context context;
	private UserTopicAdapter.BookTopicListener bookTopicListener;
	private FinalBitmap fb;

	public HotTopicAdapter(Context context, List<Topic> datas,
			UserTopicAdapter.BookTopicListener listener) {
		this.context = context;
		// The constructor keeps the caller's list itself, so later changes to it show up on the
		// next redraw.
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.shape_book_imag_bg);
		fb = FinalBitmap.create(context);
		parser = SmileyParser.getInstance();
		this.bookTopicListener = listener;
	}

	public void setDatas(List<Topic> datas) {
		// Copies into a fresh list, so later edits to the caller's list are not seen until
		// setDatas runs again.
		this.datas = new ArrayList<Topic>();
		this.datas.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Topic data = datas.get(pos);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_topic_head, null);
			// 对左上侧用户图片赋值
			viewHolder.userImageIv = (ImageView) convertView
					.findViewById(R.id.iv_hot_topic_user);
			// 对左上侧用户名赋值
			viewHolder.userNameTv = (TextView) convertView
					.findViewById(R.id.tv_hot_topic_uname);
			// 对上侧主题内容赋值
			viewHolder.currContentTv = (TextView) convertView
					.findViewById(R.id.tv_current_comment);
			// 对主题赞数赋值
			viewHolder.zan_count_Tv = (TextView) convertView
					.findViewById(R.id.tv_hot_topic_zan);
			// 对主题评论数赋值
			viewHolder.comment_count_Tv = (TextView) convertView
					.findViewById(R.id.tv_hot_topic_comment);
			viewHolder.tip = (RelativeLayout) convertView.findViewById(R.id.tips);
			viewHolder.zanIv = (RelativeLayout) convertView.findViewById(R.id.lo_zan);
			viewHolder.top_tips = (TextView) convertView.findViewById(R.id.top_tips);
			viewHolder.commentIv = (ImageView) convertView
					.findViewById(R.id.iv_hot_topic_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Handlers are reattached on every call because each one captures pos. A recycled row
		// would otherwise still act on the position it was first bound to.
		viewHolder.zanIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(datas.get(pos).isZan){
					Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
				}
			}
		});
		viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookTopicListener.commentOnclick(datas.get(pos));
			}
		});
		// 跳转到个人详情页面
		viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookTopicListener.introOnclick(datas.get(pos));
			}
			
		});
		// Only the first row shows the tips block. The else branch hides it again when that view
		// is recycled for a later row.
		if (pos == 0) {
			viewHolder.tip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tip.setVisibility(View.GONE);
		}
		// A null or empty image address falls back to the default avatar, so a recycled row never
		// keeps the previous user's picture.
		if(data.userImage != null && !data.userImage.equals("")){
			fb.display(viewHolder.userImageIv, data.userImage);
		}else{
			viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
		}
		// A topStyle of 1 draws the name in the _ff0000 color and shows top_tips. Any other value
		// uses _404040 and hides top_tips.
		if (data.topStyle == 1) {
			viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color._ff0000));
			viewHolder.top_tips.setVisibility(View.VISIBLE);
		} else {
			viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color._404040));
			viewHolder.top_tips.setVisibility(View.GONE);
		}
		viewHolder.userNameTv.setText(data.userName);
		// Content goes through the shared SmileyParser so it is shown with smiley spans added.
		viewHolder.currContentTv.setText(parser.addSmileySpans(data.topicContent));
		viewHolder.zan_count_Tv.setText(String.valueOf(data.zanCount));
		viewHolder.comment_count_Tv.setText(String.valueOf(data.commentCount));
		return convertView;
	}

	private class ViewHolder {
		public ImageView commentIv; // 评论按钮
		public ImageView userImageIv; // 用户图片
		public RelativeLayout zanIv; //赞按钮
		public TextView userNameTv;
		public TextView currContentTv; // 评论内容
		public TextView zan_count_Tv; // 赞数
		public TextView comment_count_Tv; // 评论数
		public TextView top_tips;
		public RelativeLayout tip;
	}
}
