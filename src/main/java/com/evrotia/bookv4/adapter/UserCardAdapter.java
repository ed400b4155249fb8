/*
 * Adapter for a list of voice items; each row shows a book name, an audio title, an avatar and a
 * play overlay whose state comes from the item's isPop, isLoading and isPlay flags. getView
 * rebinds every part of a recycled row from these flags. It also attaches a click listener that
 * passes the row's item and this adapter to VoicePlayer.toggle. setData copies the incoming items
 * into a fresh list and refreshes the list, while the constructor keeps the list it is given as
 * is.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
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
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

/*
 * 乐读听书
 */
public class UserCardAdapter extends BaseAdapter{
	private static final String TAG=UserCardAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater=null;
	private List<VoiceData> list;
	private FinalBitmap finalBitmap;
	 /**
	  * One Animation loaded in the constructor is started on every popped row that is not playing,
	  * so those rows share it.
	  */
	 private Animation animation;
	public UserCardAdapter(Context context,List<VoiceData> list){
		layoutInflater=LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		// Both the failed and the loading state show the same default image.
		finalBitmap.configLoadfailImage(R.drawable.img_default);
		finalBitmap.configLoadingImage(R.drawable.img_default);
		this.list=list;
		animation=AnimationUtils.loadAnimation(context, R.anim.voice_right_out);
	}
	
	public void setData(List<VoiceData> list) {
		// The copy means later changes to the caller's list stay unseen until setData is called
		// again.
		this.list = new ArrayList<VoiceData>();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Gives null for an empty list instead of indexing into it.
		return list.isEmpty()?null:list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.debug(TAG, "position:"+position);
	       final VoiceData item=list.get(position);
	       ViewHold viewHold;
	       if(convertView==null){
	    	   viewHold=new ViewHold();
	           convertView=layoutInflater.inflate(R.layout.item_usercard_list, null);
	           viewHold.bookname=(TextView)convertView.findViewById(R.id.bookname);
	           viewHold.iv_item_informal_pause=(ImageView)convertView.findViewById(R.id.iv_item_informal_pause);
	           viewHold.menu_name=(TextView)convertView.findViewById(R.id.menu_name);
	   		viewHold.rl_item_informal_loading=(RelativeLayout)convertView.findViewById(R.id.rl_item_informal_loading);
	   		viewHold.rl_voice_item_play=(RelativeLayout)convertView.findViewById(R.id.rl_voice_item_play);
	   		viewHold.Webface=(ImageView)convertView.findViewById(R.id.Webface);
	   		convertView.setTag(viewHold);
	       }else{
	    	   viewHold=(ViewHold)convertView.getTag();
	       }
	       // Rows with no avatar URL get the default image set explicitly, so a recycled row never
	       // keeps the previous row's avatar.
	       if(item.Webface!=null&&!"".equals(item.Webface)){
	    	   finalBitmap.display(viewHold.Webface,item.Webface);
	       }else{
	    	   viewHold.Webface.setImageResource(R.drawable.comment_user_default);
	       }
	       // isPop decides whether the overlay shows at all; inside it, isLoading controls the
	       // loading layer and isPlay chooses between the pause mark with no animation and the
	       // running animation.
	       if(item.isPop){
	    	 viewHold.rl_voice_item_play.setVisibility(View.VISIBLE);
	    	   if(item.isLoading){
		    		 viewHold.rl_item_informal_loading.setVisibility(View.VISIBLE);
		    	 }else{
		    		 viewHold.rl_item_informal_loading.setVisibility(View.GONE); 
		    	 }
	    	   if(item.isPlay){
		    		 // Stops the shared animation on this row only.
		    		 viewHold.rl_voice_item_play.clearAnimation();
		    		 viewHold.iv_item_informal_pause.setVisibility(View.VISIBLE);
		    	 }else{
		    		 viewHold.rl_voice_item_play.startAnimation(animation);
		    		 viewHold.iv_item_informal_pause.setVisibility(View.GONE); 
		    	 }
	       }else{
	    	   // The loading and pause settings are skipped here and are set again on the next
	    	   // bind where the item is popped.
	    	   viewHold.rl_voice_item_play.setVisibility(View.GONE); 
	       }
	       
	       // A tap on the row plays its voice; a second tap stops it.
	       convertView.setOnClickListener(new View.OnClickListener() {
	    	   @Override
	    	   public void onClick(View v) {
	    		   // The listener is replaced on every bind, so a recycled row toggles the item it
	    		   // currently shows, not the one it was first built for.
	    		   VoicePlayer.toggle(item, UserCardAdapter.this);
	    	   }
	       });
	       viewHold.bookname.setText(item.BookName);
	       viewHold.menu_name.setText(item.AudioTitle);
		return convertView;
	}
	
	class ViewHold{
		TextView bookname;
		TextView menu_name;
		ImageView Webface;
		//正在播放的动画背景
		RelativeLayout rl_voice_item_play;
		//图片的载入背景
		RelativeLayout rl_item_informal_loading;
		//暂停标志
		ImageView iv_item_informal_pause;
	}
}
