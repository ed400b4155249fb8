/*
 * Binds discussion topics to rows showing an avatar, an optional VIP level, name, time,
 * smiley-parsed text, and like and comment counts. The first row also shows a tips header. A topic
 * with topStyle 1 gets a red name and a top label. Taps route outward: the avatar opens
 * UserCardActivity with the whole Topic, while the like area and comment icon call the
 * BookDiscussAdapter.BookTopicListener. Listeners look the topic up in topicList at click time, so
 * they follow any list set by setDatas.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.widget.SmileyParser;

import java.util.ArrayList;
import java.util.List;

public class HotDiscussAdapter extends BaseAdapter {

	/**
	 * The class's simple name, used as the tag when logging avatar taps.
	 */
	private static final String TAG = HotDiscussAdapter.class.getSimpleName();

	private Context context;

	private FinalBitmap fb;

	private BitmapDisplayConfig bitmapDisplayConfig;

	/**
	 * Its type is declared in BookDiscussAdapter. It must be non-null, since the like and comment
	 * taps call it without a check.
	 */
	private BookDiscussAdapter.BookTopicListener bookTopicListener;

	private SmileyParser parser;

	private List<Topic> topicList;

	public HotDiscussAdapter(Context context, List<Topic> list, BookDiscussAdapter.BookTopicListener bookTopicListener) {
		this.context = context;
		this.topicList = list;
		this.bookTopicListener = bookTopicListener;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig
				.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
		bitmapDisplayConfig
				.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
		// One SmileyParser instance from getInstance serves every row.
		parser = SmileyParser.getInstance();
	}

	/**
	 * Replaces the list with a copy of datas, so the caller can keep changing its own list, then
	 * redraws. datas must not be null, since addAll reads it.
	 */
	public void setDatas(List<Topic> datas) {
		topicList = new ArrayList<Topic>();
		topicList.addAll(datas);
		notifyDataSetChanged();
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// item is read once for binding, while the listeners look the topic up again by position
		// when tapped.
		Topic item = topicList.get(pos);
		final int position = pos;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_head, null);
			viewHolder.userImageIv = (ImageView) convertView.findViewById(R.id.iv_hot_topic_user);
			viewHolder.userLevelIv = (TextView) convertView.findViewById(R.id.iv_discuss_user_level);
			viewHolder.zanIv = (RelativeLayout) convertView.findViewById(R.id.lo_zan);
			viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_hot_topic_comment);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_hot_topic_uname);
			viewHolder.topicTimeTv = (TextView) convertView.findViewById(R.id.tv_topic_date);
			viewHolder.currContentTv = (TextView) convertView.findViewById(R.id.tv_current_comment);
			viewHolder.zanTv = (TextView) convertView.findViewById(R.id.tv_hot_topic_zan);
			viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_hot_topic_comment);
			viewHolder.tipLo = (RelativeLayout) convertView.findViewById(R.id.tips);
			viewHolder.top_tips = (TextView) convertView.findViewById(R.id.top_tips);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 每次绑定时重设监听，避免复用的行指向旧的位置
		viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCardActivity.class);
				LogUtils.debug(TAG, "position:" + position + ";name:" + topicList.get(position));
				// Passes the full Topic under the "Topic" key, the same extra that CommentAdapter
				// builds from comment fields.
				intent.putExtra("Topic", topicList.get(position));
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		viewHolder.zanIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An already liked topic shows the limit toast; otherwise the like goes to the listener.
				if (topicList.get(position).isZan) {
					Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
				} else {
					bookTopicListener.zanOnclick(topicList.get(position));
				}
			}
		});
		viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookTopicListener.commentOnclick(topicList.get(position));
			}
		});
		// Only position 0 shows the tips header; every other row hides it, which also clears it
		// from a reused former first row.
		if (position == 0) {
			viewHolder.tipLo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tipLo.setVisibility(View.GONE);
		}
		// 置顶
		if (item.topStyle == 1) {
			// Both branches set the name color and the top label, so a reused row never keeps a
			// previous topic's pinned look.
			viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color._ff0000));
			viewHolder.top_tips.setVisibility(View.VISIBLE);
		} else {
			viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color._404040));
			viewHolder.top_tips.setVisibility(View.GONE);
		}

		viewHolder.userNameTv.setText(item.userName);
		viewHolder.topicTimeTv.setText(item.topicTime);
		// 设置的表情
		viewHolder.currContentTv.setText(parser.addSmileySpans(item.topicContent));
		viewHolder.zanTv.setText(item.zanCount + "");
		viewHolder.commentTv.setText(item.commentCount + "");
		// Level 0 hides the level label. Any other level shows the VIP string followed by the
		// number; level 3, for example, gives that string plus "3".
		if (item.userLevel == 0) {
			viewHolder.userLevelIv.setVisibility(View.GONE);
		} else {
			viewHolder.userLevelIv.setVisibility(View.VISIBLE);
			viewHolder.userLevelIv.setText(context.getResources().getString(R.string.VIP) + item.userLevel);
		}

		// A null or empty url sets the default avatar directly. Otherwise FinalBitmap loads the
		// image round, with the default avatar as both its loading and failure image.
		if (item.userImage != null && !item.userImage.equals("")) {
			fb.displayRound(viewHolder.userImageIv, item.userImage, bitmapDisplayConfig, true);
		} else {
			viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView userImageIv;// 用户头像
		public ImageView commentIv;// 读书圈评论
		public TextView userNameTv;// 用户昵称
		public TextView topicTimeTv;// 发布时间
		public TextView currContentTv;// 发布内容
		public TextView zanTv;// 赞数
		public TextView commentTv;// 评论数
		public TextView userLevelIv;// 用户等级
		public RelativeLayout zanIv;// 赞的小手
		public RelativeLayout tipLo;
		public TextView top_tips;
	}

}
