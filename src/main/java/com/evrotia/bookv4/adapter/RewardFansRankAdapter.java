/*
 * Fills five fixed top-fan slots inside an already inflated view with the first five RewardRank
 * entries, and opens a user card when a filled slot is tapped. All binding happens once, from the
 * constructor through iniUI, and the labels are never rebound afterwards. Slot k shows entry k-1:
 * its username, or an empty name plus a no-data tip when the list is shorter, and a fans label
 * colored by isTopRankLabel. onClick maps each slot's view id back to the same list index and
 * passes that entry on as a Topic.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.ui.UserCardActivity;

import java.util.List;

/**
 * Not a list adapter: it binds views it is handed and serves as the click listener of the five
 * slot layouts.
 */
public class RewardFansRankAdapter implements View.OnClickListener{

	private Context context;
	private View mainView;
	private List<RewardRank> list;
	/**
	 * The five slot layouts, from top 1 to top 5, each registered with this listener.
	 */
	private RelativeLayout lo_reward_top_1,
							lo_reward_top_2,
							lo_reward_top_3,
							lo_reward_top_4,
							lo_reward_top_5;
	
	/**
	 * mainView must already contain the five slot layouts and their child text views, since iniUI
	 * looks them up at once; a missing slot id gives a null view, and setOnClickListener on it
	 * throws.
	 */
	public RewardFansRankAdapter(final Context context, final View mainView, final List<RewardRank> list) {
		this.mainView = mainView;
		this.list = list;
		this.context = context;
		iniUI();
	}
	
	/**
	 * 初始化TOP5用户UI
	 */
	private void iniUI(){
		lo_reward_top_1 = (RelativeLayout)mainView.findViewById(R.id.lo_reward_top_1);
		lo_reward_top_2 = (RelativeLayout)mainView.findViewById(R.id.lo_reward_top_2);
		lo_reward_top_3 = (RelativeLayout)mainView.findViewById(R.id.lo_reward_top_3);
		lo_reward_top_4 = (RelativeLayout)mainView.findViewById(R.id.lo_reward_top_4);
		lo_reward_top_5 = (RelativeLayout)mainView.findViewById(R.id.lo_reward_top_5);

		
		// Listeners are attached before the context check below, so with a null context the slots
		// stay unfilled but still receive taps.
		lo_reward_top_1.setOnClickListener(this);
		lo_reward_top_2.setOnClickListener(this);
		lo_reward_top_3.setOnClickListener(this);
		lo_reward_top_4.setOnClickListener(this);
		lo_reward_top_5.setOnClickListener(this);
		
		
		// Each pass fills only the slot whose branch matches i, so the loop visits slots 1 to 5 in
		// order; a null context stops it before any slot is written.
		for (int i = 0; i < 5; i++) {
			if(context == null)
				break;
			if(i == 0){
				
				// Entry k exists only when the list holds more than k items; e.g. a list of three
				// fills slots 1 to 3 and leaves slots 4 and 5 with an empty name and the no-data
				// tip.
				final RewardRank info = (list != null && list.size() > 0) ? list.get(0) : null;
				
				View view = mainView.findViewById(R.id.lo_reward_top_1);
				
				((TextView)view.findViewById(R.id.tv_reward_name_1 )).setText((info != null) ? info.username : "");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_1)).setText((info == null) ? context.getResources().getString(R.string.rank_fans_tip_nodata)	 : "");
				
				
			
				
				// The fans label is only written when the entry has one, so an empty slot keeps
				// whatever text and color its layout gives it.
				final TextView textView = (TextView)view.findViewById(R.id.tv_fans_key_1);
				if(info != null && info.sick != null){
					textView.setText(info.sick);
					
					// A matching rank label gets the _ff5959 color and any other label _999999.
					if(isTopRankLabel(info.sick)){
						textView.setTextColor(context.getResources().getColor(R.color._ff5959));
					}else{
						textView.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
				
			}
			
			if(i == 1){
				
				// Same binding as slot 1, for entry 1 and the views suffixed _2.
				final RewardRank info = (list != null && list.size() > 1) ? list.get(1) : null;
				
				View view = mainView.findViewById(R.id.lo_reward_top_2);
				
				((TextView)view.findViewById(R.id.tv_reward_name_2)).setText((info != null) ? info.username : "");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_2)).setText((info == null) ? context.getResources().getString(R.string.rank_fans_tip_nodata)	 : "");
				
				
		
				final TextView textView = (TextView)view.findViewById(R.id.tv_fans_key_2);
				if(info != null && info.sick != null){
					textView.setText(info.sick);
					
					if(isTopRankLabel(info.sick)){
						textView.setTextColor(context.getResources().getColor(R.color._ff5959));
					}else{
						textView.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
				
			}
			
			if(i == 2){
				
				// Same binding, for slot 3 and entry 2.
				final RewardRank info = (list != null && list.size() > 2) ? list.get(2) : null;
				
				View view = mainView.findViewById(R.id.lo_reward_top_3);
				
				((TextView)view.findViewById(R.id.tv_reward_name_3)).setText((info != null) ? info.username : "");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_3)).setText((info == null) ? context.getResources().getString(R.string.rank_fans_tip_nodata)	 : "");
				
				
		
				final TextView textView = (TextView)view.findViewById(R.id.tv_fans_key_3);
				if(info != null && info.sick != null){
					textView.setText(info.sick);
					
					if(isTopRankLabel(info.sick)){
						textView.setTextColor(context.getResources().getColor(R.color._ff5959));
					}else{
						textView.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
				
			}
			
			if(i == 3){
				
				// Same binding, for slot 4 and entry 3.
				final RewardRank info = (list != null && list.size() > 3) ? list.get(3) : null;
				
				
				View view = mainView.findViewById(R.id.lo_reward_top_4);
				
				((TextView)view.findViewById(R.id.tv_reward_name_4)).setText((info != null) ? info.username : "");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_4)).setText((info == null) ? context.getResources().getString(R.string.rank_fans_tip_nodata)	 : "");
				
				
				
				final TextView textView = (TextView)view.findViewById(R.id.tv_fans_key_4);
				if(info != null && info.sick != null){
					textView.setText(info.sick);
					
					if(isTopRankLabel(info.sick)){
						textView.setTextColor(context.getResources().getColor(R.color._ff5959));
					}else{
						textView.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
				
			}
			
			if(i == 4){
				
				// Same binding, for slot 5 and entry 4; entries past the fifth are never shown.
				final RewardRank info = (list != null && list.size() > 4) ? list.get(4) : null;
				
				View view = mainView.findViewById(R.id.lo_reward_top_5);
				
				((TextView)view.findViewById(R.id.tv_reward_name_5)).setText((info != null) ? info.username : "");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_5)).setText((info == null) ? context.getResources().getString(R.string.rank_fans_tip_nodata)	 : "");
				
				
				
		
				final TextView textView = (TextView)view.findViewById(R.id.tv_fans_key_5);
				if(info != null && info.sick != null){
					textView.setText(info.sick);
					
					if(isTopRankLabel(info.sick)){
						textView.setTextColor(context.getResources().getColor(R.color._ff5959));
					}else{
						textView.setTextColor(context.getResources().getColor(R.color._999999));
					}
					
				}
				
			}
		}
		
	}
	
	/**
	 * Compares the label, trimmed of surrounding spaces, with the five rank strings from
	 * resources, which are compared as stored; e.g. a label with a trailing space still matches a
	 * resource equal to it once trimmed. Callers pass only non-null labels, and with no context
	 * nothing matches.
	 */
	private boolean isTopRankLabel(String sick){
		if(context == null)
			return false;
		if(sick.trim().equals(context.getResources().getString(R.string.relate_rank_top1)) 
				|| sick.trim().equals(context.getResources().getString(R.string.relate_rank_top2)) 
				|| sick.trim().equals(context.getResources().getString(R.string.relate_rank_top3)) 
				|| sick.trim().equals(context.getResources().getString(R.string.relate_rank_top4)) 
				|| sick.trim().equals(context.getResources().getString(R.string.relate_rank_top5))) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {

		// Each case checks the size needed for its own index, so a tap on a slot with no entry
		// does nothing.
		switch (view.getId()) {
		
			case R.id.lo_reward_top_1:
				if (list != null && list.size() >= 1) {
					Intent intent = new Intent(context, UserCardActivity.class);
					RewardRank rewardRank = list.get(0);
					// Only image, level, ggid and name are copied from the rank entry; every other
					// Topic field keeps the value a new Topic starts with.
					Topic topic = new Topic();
					topic.userImage = rewardRank.userImage;
					topic.userLevel = rewardRank.userLevel;
					topic.ggid = rewardRank.ggid;
					topic.userName = rewardRank.username;
					// putExtra accepts the Topic only because it is Serializable or Parcelable,
					// which has to stay true for this call to compile.
					intent.putExtra("Topic", topic);
					// The cast that follows requires context to be an Activity; any other Context
					// throws ClassCastException after the activity has already been started.
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					
				}
				break;
	
	
			case R.id.lo_reward_top_2:
				if (list != null && list.size() >= 2) {
					Intent intent = new Intent(context, UserCardActivity.class);
					RewardRank rewardRank = list.get(1);
					Topic topic = new Topic();
					topic.userImage = rewardRank.userImage;
					topic.userLevel = rewardRank.userLevel;
					topic.ggid = rewardRank.ggid;
					topic.userName = rewardRank.username;
					intent.putExtra("Topic", topic);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
				break;
				
			case R.id.lo_reward_top_3:
				if (list != null && list.size() >= 3) {
					Intent intent = new Intent(context, UserCardActivity.class);
					RewardRank rewardRank = list.get(2);
					Topic topic = new Topic();
					topic.userImage = rewardRank.userImage;
					topic.userLevel = rewardRank.userLevel;
					topic.ggid = rewardRank.ggid;
					topic.userName = rewardRank.username;
					intent.putExtra("Topic", topic);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
				break;

			case R.id.lo_reward_top_4:
				if (list != null && list.size() >= 4) {
					Intent intent = new Intent(context, UserCardActivity.class);
					RewardRank rewardRank = list.get(3);
					Topic topic = new Topic();
					topic.userImage = rewardRank.userImage;
					topic.userLevel = rewardRank.userLevel;
					topic.ggid = rewardRank.ggid;
					topic.userName = rewardRank.username;
					intent.putExtra("Topic", topic);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
				break;
				
			case R.id.lo_reward_top_5:
				if (list != null && list.size() >= 5) {
					Intent intent = new Intent(context, UserCardActivity.class);
					RewardRank rewardRank = list.get(4);
					Topic topic = new Topic();
					topic.userImage = rewardRank.userImage;
					topic.userLevel = rewardRank.userLevel;
					topic.ggid = rewardRank.ggid;
					topic.userName = rewardRank.username;
					intent.putExtra("Topic", topic);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
				break;
		
			default:
				break;
		}

	}

}
