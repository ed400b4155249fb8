/*
 * Binds a list of Topic objects to discussion rows that show an avatar, a VIP badge, time,
 * smiley-parsed content, like and comment counts and an optional voice button. Clicks go outward:
 * like and comment go to the BookTopicListener, the avatar opens UserCardActivity with the topic,
 * and the first row's tip opens TopicPublishActivity. A row whose topic is marked playing runs a
 * frame animation on the shared Handler, which calls the OnPlayingListener on each tick until the
 * topic's playing flag clears. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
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
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.widget.SmileyParser;

import java.util.List;

public class BookDiscussAdapter extends BaseAdapter{
	private List<Topic> topicList;
	/**
	 * Shared by all getView calls and reassigned at the start of each one; the click listeners
	 * capture position, not this holder.
	 */
	private ViewHolder viewHolder = null;
	private Context context;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	
	private SmileyParser parser;
	
	private BookTopicListener bookTopicListener;
	private OnPlayingListener onPlayingListener;
	
	/**
	 * When false, the next animation tick shows the idle frame, stops reposting and sets it back
	 * to true.
	 */
	private boolean isRepeat = true;
	
	/**
	 * Created in the constructor, so the constructor must run on a thread with a Looper; the
	 * animation ticks run on that thread.
	 */
	private Handler handler;
	
	/**
	 * Holds the voice button clicked last; playVoice animates this view, not the bound row's own
	 * button.
	 */
	private View preView = null;
	
	private static final String TAG = BookDiscussAdapter.class.getSimpleName();

	
	public BookDiscussAdapter(Context  context,List<Topic> topicList,BookTopicListener bookTopicListener,OnPlayingListener onPlayingListener){
		this.context = context;
		this.topicList = topicList;
		this.bookTopicListener = bookTopicListener;
		fb = FinalBitmap.create(context);
		// The avatar placeholder is used both while loading and on failure, with no fade
		// animation.
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
		parser = SmileyParser.getInstance();
		this.onPlayingListener = onPlayingListener;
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
	public  View getView(final int position, View conversView, ViewGroup parent) {
		if(conversView==null){
			viewHolder  = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_discuss_list, null);
			
			viewHolder.userImageIv=(ImageView)conversView.findViewById(R.id.iv_item_hot_topic_user);
			viewHolder.userLevelIv=(TextView)conversView.findViewById(R.id.iv_item_discuss_user_level);
			viewHolder.zanIv=(RelativeLayout)conversView.findViewById(R.id.lo_item_zan);
			viewHolder.commentIv=(ImageView)conversView.findViewById(R.id.iv_item_comment);
			
			viewHolder.voiceBt=(ImageButton)conversView.findViewById(R.id.bt_item_topic_voice);

			viewHolder.userNameTv=(TextView)conversView.findViewById(R.id.tv_item_hot_topic_uname);
			viewHolder.topicTimeTv=(TextView)conversView.findViewById(R.id.tv_item_topic_date);
			viewHolder.currContentTv=(TextView)conversView.findViewById(R.id.tv_item_topic_content);
			viewHolder.zanTv=(TextView)conversView.findViewById(R.id.tv_item_zan);
			viewHolder.commentTv=(TextView)conversView.findViewById(R.id.tv_item_comment);
			viewHolder.tipLo = (RelativeLayout)conversView.findViewById(R.id.lo_join_topics);
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conversView.getTag();
		}
		
		// Only topicType 2 shows the voice button; every other type hides it.
		if(topicList.get(position).topicType==2){
			viewHolder.voiceBt.setVisibility(View.VISIBLE);
		}else{
			viewHolder.voiceBt.setVisibility(View.GONE);
		}
		
		// Non-playing rows are reset to the idle frame because a recycled view may still show an
		// animation frame.
		if(!topicList.get(position).playing){
			viewHolder.voiceBt.setImageResource(R.drawable.voice_bro3);
		}else{
			// Every bind of a playing row starts the animation loop on preView again.
			playVoice(topicList.get(position),preView);
		}
		
		// Clicking only records the button in preView; it does not start playback.
		viewHolder.voiceBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preView = v;
			}
		});
		
		viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开用户卡片界面
				Intent intent = new Intent(context,UserCardActivity.class);
				LogUtils.debug(TAG, "position:"+position+";name:"+topicList.get(position));
				intent.putExtra("Topic", topicList.get(position));
				context.startActivity(intent);
		   		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		// Only the first row shows the join-topics tip; it opens a new topic on the book.
		if (position==0) {
			viewHolder.tipLo.setVisibility(View.VISIBLE);
			viewHolder.tipLo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, TopicPublishActivity.class).putExtra("bookId", topicList.get(0).bookId));
				}
			});
		}else{
			viewHolder.tipLo.setVisibility(View.GONE);
		}
		viewHolder.zanIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A topic already liked gets a toast and never reaches the listener.
				if(!topicList.get(position).isZan){
					//收到点赞监听事件
					bookTopicListener.zanOnclick(topicList.get(position));
				}else{
					Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//用户评论
				bookTopicListener.commentOnclick(topicList.get(position));
			}
		});
		viewHolder.userNameTv.setText(topicList.get(position).userName);
		viewHolder.topicTimeTv.setText(topicList.get(position).topicTime);

		viewHolder.currContentTv.setText(parser.addSmileySpans(topicList.get(position).topicContent));
		// Concatenating with "" passes a String, since setText(int) would treat the count as a
		// resource id.
		viewHolder.zanTv.setText(""+topicList.get(position).zanCount);
		viewHolder.commentTv.setText(""+topicList.get(position).commentCount);
		// Level 0 hides the badge; level 3, for example, shows the VIP string followed by 3.
		if (topicList.get(position).userLevel==0) {
			viewHolder.userLevelIv.setVisibility(View.GONE);
		}else{
			viewHolder.userLevelIv.setVisibility(View.VISIBLE);
			viewHolder.userLevelIv.setText(context.getResources().getString(R.string.VIP)+topicList.get(position).userLevel);
		}
		// A null or empty URL sets the default drawable directly instead of going through the
		// loader.
		if (topicList.get(position).userImage==null||topicList.get(position).userImage.equals("")) {
			viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
		}else{
			fb.displayRound(viewHolder.userImageIv, topicList.get(position).userImage,
					bitmapDisplayConfig,true);
		}
		return conversView;
	}
	
	private class ViewHolder{
		public ImageView userImageIv;
		public TextView userNameTv;
		public TextView topicTimeTv;
		public ImageView commentIv;
		public TextView currContentTv;
		public ImageButton voiceBt;

		public TextView zanTv;
		public TextView commentTv;
		public TextView userLevelIv;
		
		public RelativeLayout tipLo;
		public RelativeLayout zanIv;
	}
	
	/**
	 * 书评点击监听事件
	 *
	 */
	public interface BookTopicListener{
		public void zanOnclick(Topic topic);
		public void commentOnclick(Topic topic);
	}
	
	/**
	 * Posts a self-reposting Runnable that steps the voice frames every 250 ms while topic.playing
	 * stays true.
	 */
	private void playVoice(final Topic topic,final View v){
		try{
			// Ends the loop a previous bind started, so only one steps the frames.
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				int i = 0;
				
				@Override
				public void run() {
					// Called on every tick, before the playing flag is checked.
					onPlayingListener.OnPlaying(topic);
					if(topic.playing){
						if(isRepeat){
							// Counter trace: i=0 shows bro1, i=1 shows bro2, i=2 changes nothing,
							// and i=3 shows bro3 then resets to -1, so the cycle is four ticks,
							// one second.
							if(i==0){
								((ImageButton)v).setImageResource(R.drawable.voice_bro1);
							}else if(i==1){
								((ImageButton)v).setImageResource(R.drawable.voice_bro2);
							}else if(i==3){
								((ImageButton)v).setImageResource(R.drawable.voice_bro3);
								i = -1;
							}
							i++;
							handler.postDelayed(this, 250);
						}else{
							isRepeat = true;
							((ImageButton)v).setImageResource(R.drawable.voice_bro3);
						}
					}else{
						((ImageButton)v).setImageResource(R.drawable.voice_bro3);
					}
				}
			});
		}catch(Exception e){
			// Only exceptions thrown while removing or posting are caught here; the Runnable runs
			// later, outside this block.
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放监听器接口
	 *
	 */
	public interface OnPlayingListener{
		public void OnPlaying(Topic topic);
	}
	
	
	/**
	 * Delegates to the FinalBitmap instance's clearMemeoryCache.
	 */
	public void recycleBitmap(){
		fb.clearMemeoryCache();
	}
}
