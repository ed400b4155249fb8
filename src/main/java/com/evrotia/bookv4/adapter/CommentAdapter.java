/*
 * Binds a list of Comment objects to list rows showing the commenter's name, date, text and round
 * avatar. Each row is inflated once and reused through a ViewHolder stored as the view's tag.
 * Every bind rewrites the name, date, text, avatar and click listeners, so a recycled row does not
 * keep another position's data. A tap on the avatar opens UserCardActivity with a Topic built from
 * the comment's user fields. A tap on the row hands the comment to the CommentListener so the host
 * can start a reply.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.UserCardActivity;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;

	private FinalBitmap fb;

	private BitmapDisplayConfig bitmapDisplayConfig;

	private CommentListener commentListener;

	/**
	 * Holds the caller's list itself, not a copy, so changes the caller makes show up on the next
	 * bind.
	 */
	private List<Comment> commentList;

	public CommentAdapter(Context context, List<Comment> list,
			CommentListener commentListener) {
		this.commentListener = commentListener;
		this.context = context;
		this.commentList = list;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		// Loading and failure placeholders are both the default avatar, so a slow or failed
		// download looks the same as a comment with no avatar url.
		bitmapDisplayConfig
				.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
		bitmapDisplayConfig
				.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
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

			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_comment_uname);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.tv_comment_date);
			viewHolder.commentContentTv = (TextView) convertView.findViewById(R.id.tv_current_comment);
			viewHolder.replyTv = (TextView) convertView.findViewById(R.id.tv_item_comment_reply);
			viewHolder.userImage = (ImageView) convertView.findViewById(R.id.iv_item_comment_user);
			viewHolder.userLevelIv = (TextView) convertView.findViewById(R.id.iv_comment_user_level);
			viewHolder.rl_item_comment = (RelativeLayout) convertView.findViewById(R.id.rl_item_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCardActivity.class);
				// The Topic carries only the commenter's image, name, level and ggid, under the
				// same "Topic" extra key that HotDiscussAdapter uses for this screen.
				Comment comment = commentList.get(position);
				Topic topic = new Topic();
				topic.userImage = comment.userImage;
				topic.userName = comment.userName;
				topic.userLevel = comment.userLevel;
				topic.ggid = comment.ggid;
				intent.putExtra("Topic", topic);
				// The context must be an Activity, since the transition call right after this
				// casts it.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		// When findViewById found no such container, the row gets no reply tap.
		if (viewHolder.rl_item_comment != null) {
			viewHolder.rl_item_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentListener.replyComment(commentList.get(position));
				}
			});

		}
		viewHolder.userNameTv.setText(commentList.get(position).userName);
		viewHolder.dateTv.setText(commentList.get(position).commentDate);
		// A non-empty replyUserString puts the reply tip and that name before the comment and
		// colors them. For a tip of length L and the name "abc", the span covers characters 0 to
		// L+3, leaving the space and the comment uncolored.
		if (commentList.get(position).replyUserString != null && !commentList.get(position).replyUserString.equals("")) {
			String allContent = context.getResources().getString(R.string.replay_tip)
					+ commentList.get(position).replyUserString + " " + commentList.get(position).commentContent;
			SpannableString spanText = new SpannableString(allContent);
			ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color._ff8126));
			int length = context.getResources().getString(R.string.replay_tip).length();
			// SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start takes the color, while
			// text appended at the end does not.
			spanText.setSpan(span, 0, commentList.get(position).replyUserString.length() + length,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Clearing first replaces whatever text a reused row held before the spanned text is
			// appended.
			viewHolder.commentContentTv.setText("");
			viewHolder.commentContentTv.append(spanText);
		} else {
			viewHolder.commentContentTv.setText(commentList.get(position).commentContent);
		}

		// A null or empty url sets the default avatar directly instead of starting a load.
		if (commentList.get(position).userImage != null && !commentList.get(position).userImage.equals("")) {
			fb.displayRound(viewHolder.userImage, commentList.get(position).userImage, bitmapDisplayConfig, true);
		} else {
			viewHolder.userImage.setImageResource(R.drawable.comment_user_default);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView userNameTv;// 用户昵称
		public ImageView userImage;// 用户头像
		public TextView userLevelIv;// vip等级
		public RelativeLayout rl_item_comment;// rl布局
		public TextView commentContentTv;// 评论内容
		public TextView replyTv;// 回复按钮
		public TextView dateTv;// 评论时间
	}

	/**
	 * Implemented by the host to react to a row tap; it receives the tapped Comment.
	 */
	public interface CommentListener {
		public abstract void replyComment(Comment comment);
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * Replaces the held list without calling notifyDataSetChanged, so the caller must call it to
	 * redraw.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

}
