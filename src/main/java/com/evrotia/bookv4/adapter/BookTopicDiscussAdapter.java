/*
 * Binds a list of TopicBean replies to rows of item_topic_discuss_list and reuses inflated rows
 * through a ViewHolder kept in each row's tag. Each getView call rebinds every listener for the
 * current position: an avatar tap opens UserCardActivity with a Topic built from the reply, and
 * taps on the reply area or the comment icon pass the bean to the BookTopicListener. Avatars load
 * rounded through FinalBitmap, with the default user drawable while loading or on failure, and
 * recycleBitmap clears that memory cache. The constructor stores the caller's list itself, so
 * changes to it appear once the adapter is notified.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.widget.SmileyParser;

import java.util.List;

/**
 * 话题评论列表
 */
public class BookTopicDiscussAdapter extends BaseAdapter {
	private static final String TAG = BookTopicDiscussAdapter.class.getSimpleName();
	/**
	 * Reassigned on every getView call, so it only describes the row being bound at that moment.
	 */
	private ViewHolder viewHolder = null;
	/** * 是否重复点击 **/
	private boolean isRepeat = true;
	/**
	 * Set to the voice button that was last tapped.
	 */
	private View preView = null;
	private Context context;
	private List<TopicBean> topicList;// 话题列表
	private BookTopicListener bookTopicListener;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private SmileyParser parser;
	private Handler handler;
	private OnPlayingListener onPlayingListener;

	/**
	 * Decodes the default avatar once and uses it as both the loading and the failure bitmap for
	 * every avatar load, with animation turned off.
	 */
	public BookTopicDiscussAdapter(Context context, List<TopicBean> topicList, BookTopicListener bookTopicListener) {
		this.context = context;
		this.topicList = topicList;
		this.bookTopicListener = bookTopicListener;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
		parser = SmileyParser.getInstance();
		handler = new Handler();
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
		// A new row is inflated without a parent and its views are looked up once; a recycled row
		// gets them back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_discuss_list, null);
			viewHolder.userImageIv = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
			viewHolder.userLevelIv = (TextView) convertView.findViewById(R.id.iv_item_discuss_user_level);
			viewHolder.zanIv = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
			viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_item_comment);
			viewHolder.voiceBt = (ImageButton) convertView.findViewById(R.id.bt_item_topic_voice);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
			viewHolder.topicTimeTv = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
			viewHolder.currContentTv = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
			viewHolder.zanTv = (TextView) convertView.findViewById(R.id.tv_item_zan);
			viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_item_comment);
			viewHolder.tipLo = (RelativeLayout) convertView.findViewById(R.id.lo_join_topics);
			viewHolder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are attached again on every bind and capture the final position, so a recycled
		// row acts on its new item rather than its old one.
		viewHolder.voiceBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				preView = v;

			}
		});
		// 头像
		viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCardActivity.class);
				LogUtils.debug(TAG,
								"position:" + position + ";name:" + topicList.get(position) );
				// The user card takes a Topic: the reply's avatar, name, level and user id go into
				// one. The next line needs the adapter's context to be an Activity.
				Topic topic = new Topic();
				topic.ggid = topicList.get(position).ggid;
				topic.userImage = topicList.get(position).userImage;
				topic.userName = topicList.get(position).user_name;
				topic.userLevel = topicList.get(position).user_level;
				intent.putExtra("Topic", topic);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		// Only the first row shows the lo_join_topics block. The else branch is needed because a
		// recycled row may have had it visible.
		if (position == 0) {
			viewHolder.tipLo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tipLo.setVisibility(View.GONE);
		}
		// The whole reply bar and the comment icon both pass the same bean to commentOnclick.
		viewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 评论 **/
				bookTopicListener.commentOnclick(topicList.get(position));
			}
		});
		viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 评论 **/
				bookTopicListener.commentOnclick(topicList.get(position));
			}
		});
		viewHolder.userNameTv.setText(topicList.get(position).user_name);
		viewHolder.topicTimeTv.setText(topicList.get(position).add_time);
		viewHolder.currContentTv.setText(parser.addSmileySpans(topicList.get(position).content));
		// The count is turned into a string by concatenation, so setText does not treat the int as
		// a resource id.
		viewHolder.zanTv.setText(topicList.get(position).count + "");
		// Level 0 hides the badge. Any other level shows the VIP string followed by the number, so
		// level 3 shows that string then "3".
		if (topicList.get(position).user_level == 0) {
			viewHolder.userLevelIv.setVisibility(View.GONE);
		} else {
			viewHolder.userLevelIv.setVisibility(View.VISIBLE);
			viewHolder.userLevelIv.setText(context.getResources().getString(R.string.VIP)
					+ topicList.get(position).user_level);
		}

		// 显示评论用户头像
		if (topicList.get(position).userImage == null || topicList.get(position).userImage.equals("")) {
			// A null or empty URL sets the default drawable directly without calling FinalBitmap,
			// which also replaces a picture left by a recycled row.
			viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
		} else {
			fb.displayRound(viewHolder.userImageIv, topicList.get(position).userImage, bitmapDisplayConfig, true);
		}
		return convertView;
	}

	/**
	 * Views found once per inflated row so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		public TextView userNameTv;
		public TextView userLevelIv;
		public TextView topicTimeTv;
		public TextView currContentTv;
		public TextView zanTv, commentTv;
		public RelativeLayout zanIv;
		public ImageButton voiceBt;
		public ImageView commentIv;
		public ImageView userImageIv;
		public RelativeLayout tipLo;
		public RelativeLayout replyLayout;// 整个回复栏

	}

	/** 清除Bitmap内存缓存 **/
	public void recycleBitmap() {
		// The cache belongs to the FinalBitmap made in the constructor, and the caller decides
		// when to clear it.
		fb.clearMemeoryCache();
	}

	// 语音接口
	public interface OnPlayingListener {
		public void OnPlaying(TopicBean topic);
	}

	/**
	 * Implemented by the host. This adapter calls only commentOnclick, with the tapped reply's
	 * bean.
	 */
	public interface BookTopicListener {
		public void zanOnclick(Topic topic);

		public void commentOnclick(TopicBean topicBean);
	}
}
