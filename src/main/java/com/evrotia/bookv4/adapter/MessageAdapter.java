/*
 * Backs the message list: each row shows a sender avatar, name, date and content, plus a reply
 * area and a delete button. Notices with IsSys 1 render their content as HTML and color the name
 * _ff8126. Tapping the reply area opens the feedback screen for those notices and the topic reply
 * screen for all others. The delete button opens one shared confirmation dialog and remembers the
 * row in dele_pos. On confirm, that position and the notice id go to the hosting MessageActivity.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Notice;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<Notice> datas;
	private Context context;
	private LayoutInflater layoutInflater;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private FinalBitmap fb;
	private ReaderDialog dialog;
	/**
	 * Position of the row whose delete button was tapped last, or -1 before any tap.
	 * dialogClickListener reads it on confirm.
	 */
	private int dele_pos = -1;
	ReaderDialog.OnDialogClickListener dialogClickListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int which) {
			// Dismisses on either button; only DIALOG_CONFIRM leads to a deletion.
			dialog.dismiss();
			if (which == ReaderDialog.DIALOG_CONFIRM) {
				((MessageActivity) context).deleteItem(dele_pos, datas.get(dele_pos).id);
			}
		}
	};

	/**
	 * The context is cast to Activity for navigation and to MessageActivity for deletion, so it
	 * must be a MessageActivity or those casts fail at click time.
	 */
	public MessageAdapter(Context context, List<Notice> datas) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
	}

	public void setData(List<Notice> datas) {
		// Copies the new list, so later edits to the caller's list are not seen until setData runs
		// again.
		this.datas = new ArrayList<Notice>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Notice data = datas.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_message_list, null);
			viewHolder.delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
			viewHolder.iv_msg_topic_user = (ImageView) convertView
					.findViewById(R.id.iv_msg_topic_user);
			viewHolder.lo_item_comment = (RelativeLayout) convertView
					.findViewById(R.id.lo_item_comment);
			viewHolder.tv_current_comment = (TextView) convertView
					.findViewById(R.id.tv_current_comment);
			viewHolder.tv_msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
			viewHolder.tv_msg_topic_uname = (TextView) convertView
					.findViewById(R.id.tv_msg_topic_uname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lo_item_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An IsSys 1 notice opens UserFeedbackActivity. Any other notice opens
				// TopicPublishActivity with flag 3, the reply hint joined to the sender's name,
				// and desggid. That activity is started with request code 34 so a result can come
				// back to the host.
				if(datas.get(position).IsSys == 1){
					((Activity) context).startActivity(new Intent(context, UserFeedbackActivity.class));
					((Activity) context).overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
				}else{
					Intent intent = new Intent(context, TopicPublishActivity.class);
					intent.putExtra("flag", 3);
					intent.putExtra("commentName", context.getResources().getString(R.string.reply_hint) + datas.get(position).userName);
					intent.putExtra("reply", context.getResources().getString(R.string.reply));
					intent.putExtra("desggid", datas.get(position).desggid);
					((Activity) context).startActivityForResult(intent,34);
					((Activity) context).overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
				}
			}
		});
		viewHolder.delete_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused for every row. Its listener reads dele_pos
				// only when a button is pressed, so setting dele_pos right after show still takes
				// effect before any confirm.
				if(dialog == null){
					dialog = new ReaderDialog(context, R.style.readerDialog,
							ReaderDialog.DIALOG_TEXT_TWO_TEXT_BUTTON, context.getResources().getString(R.string.dialog_delete_title),
							context.getResources().getString(R.string.dialog_delete_content),context.getResources().getString(R.string.sure),
							context.getResources().getString(R.string.cancle),
							dialogClickListener);
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				dele_pos = position;
			}
		});
		// Cleared first because the system branch appends. Without this, a recycled row would show
		// the new HTML after the previous row's text.
		viewHolder.tv_current_comment.setText("");
		if(data.IsSys == 1){
			viewHolder.tv_msg_topic_uname.setTextColor(context.getResources().getColor(R.color._ff8126));
			viewHolder.tv_current_comment.append(Html.fromHtml(data.Content));
		}else{
			viewHolder.tv_msg_topic_uname.setTextColor(context.getResources().getColor(R.color._404040));
			viewHolder.tv_current_comment.setText(data.Content);
		}
		viewHolder.tv_msg_topic_uname.setText(data.userName);
		// Lets links in the content, such as those produced by Html.fromHtml, respond to taps.
		viewHolder.tv_current_comment.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.tv_msg_date.setText(data.AddTime);
		// A null or empty avatar address shows the default image. Otherwise the avatar loads
		// through FinalBitmap, with the default avatar as its loading and failure image.
		if(data.userImage != null &&!"".equals(data.userImage)){
			fb.displayRound(viewHolder.iv_msg_topic_user, data.userImage, bitmapDisplayConfig, true);
		}else{
			viewHolder.iv_msg_topic_user.setImageResource(R.drawable.comment_user_default);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_msg_topic_uname;//用户名
		TextView tv_current_comment; //内容
		TextView tv_msg_date; //时间
		RelativeLayout lo_item_comment; //回复按钮
		ImageView iv_msg_topic_user;
		ImageView delete_iv; //删除
	}
}
