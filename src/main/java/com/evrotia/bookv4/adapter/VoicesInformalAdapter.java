/*
 * Shows a list of VoiceData entries as rows with a round avatar, a user name and an audio title,
 * plus a play panel driven by each entry's isPop, isLoading and isPlay flags. A row tap hands the
 * entry and this adapter to VoicePlayer.toggle, and an avatar tap opens UserCardActivity for that
 * user. The constructor builds one display config and one Animation, and every row reuses them.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.VoicePlayer;
import com.evrotia.bookv4.ui.UserCardActivity;

import java.util.List;

/**
 * 语音列表 adapter
 */
public class VoicesInformalAdapter extends BaseAdapter {

	private Context context;
	private List<VoiceData> lists;
	private FinalBitmap fb;
	/**
	 * Reassigned at the top of each getView, so it refers only to the row being bound at that
	 * moment; the click listeners never read it.
	 */
	private ViewHolder viewHolder = null;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private Animation animation;

	public VoicesInformalAdapter(Context context, List<VoiceData> lists) {
		this.context = context;
		this.lists = lists;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		// The same user_head drawable serves both while an avatar loads and when loading fails, so
		// the two states look alike.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.user_head));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.user_head));
		// A single Animation object is shared by every row that is popped but not playing.
		animation = AnimationUtils.loadAnimation(context, R.anim.voice_right_out);

	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_informal_list, null);
			viewHolder.userImageIv = (ImageView) convertView
					.findViewById(R.id.iv_item_informal_user);
			viewHolder.userLevelIv = (TextView) convertView
					.findViewById(R.id.iv_item_informal_user_level);
			viewHolder.userNameTv = (TextView) convertView
					.findViewById(R.id.tv_item_informal_uname);
			viewHolder.currContentTv = (TextView) convertView
					.findViewById(R.id.tv_item_informal_content);
			viewHolder.rl_voice_item_play = (RelativeLayout) convertView.findViewById(R.id.rl_voice_item_play);
			viewHolder.rlLoading = (RelativeLayout)convertView.findViewById(R.id.rl_item_informal_loading);
			viewHolder.ivPause = (ImageView)convertView.findViewById(R.id.iv_item_informal_pause);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =  (ViewHolder) convertView.getTag();
		}
		// bound on every call so recycled rows open the current item's user
		viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only userImage, userName and ggid are copied into a fresh Topic, and that Topic
				// is what the user card receives under the "Topic" extra. The values are read from
				// the list at click time.
				Intent intent = new Intent (context, UserCardActivity.class);
				Topic topic = new Topic();
				topic.userImage = lists.get(position).userImage;
				topic.userName = lists.get(position).userName;
				topic.ggid =lists.get(position).GGId;
				intent.putExtra("Topic",topic);
				// The cast on the next line requires the adapter to be built with an Activity
				// context. Any other Context throws ClassCastException after the card has already
				// been started.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});


		// A tap on the row plays its voice; a second tap stops it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoicePlayer.toggle(lists.get(position), VoicesInformalAdapter.this);
			}
		});
		// An entry that is not popped hides the whole play panel; the loading and pause views are
		// updated only while the entry is popped.
		if(lists.get(position).isPop){
			viewHolder.rl_voice_item_play.setVisibility(View.VISIBLE);
			if(lists.get(position).isLoading){
				viewHolder.rlLoading.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rlLoading.setVisibility(View.GONE);
			}
			// For example, isPop true, isLoading true and isPlay false shows the panel with the
			// loading view visible, the shared animation started and the pause icon hidden.
			if(lists.get(position).isPlay){
				viewHolder.rl_voice_item_play.clearAnimation();
				viewHolder.ivPause.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rl_voice_item_play.startAnimation(animation);
				viewHolder.ivPause.setVisibility(View.GONE);
			}
		}else{
			viewHolder.rl_voice_item_play.setVisibility(View.GONE);
		}
		// Null names and titles become empty strings, so a recycled row never keeps the previous
		// item's text.
		viewHolder.userNameTv.setText(lists.get(position).userName != null ?lists.get(position).userName : "");
		viewHolder.currContentTv.setText(lists.get(position).AudioTitle != null ? lists.get(position).AudioTitle : "");

		// Called on every bind, so a recycled row's avatar is replaced, and the same
		// bitmapDisplayConfig is passed for every row.
		fb.displayRound(viewHolder.userImageIv, lists.get(position).userImage,bitmapDisplayConfig,true);
		return convertView;
	}


	private class ViewHolder {
		public ImageView userImageIv;
		public TextView userNameTv;
		public TextView userLevelIv;
		public TextView currContentTv;
		public TextView topicTimeTv;
		public RelativeLayout rl_voice_item_play;
		public RelativeLayout rlLoading;
		public ImageView ivPause;
	}
}
