/*
 * Binds a list of Topic entries to rows of a discussion list, and turns taps on a row's like area,
 * comment icon and avatar into calls on a BookTopicListener that the owner supplies. getView
 * reuses inflated rows through a tagged ViewHolder, so every text, visibility and click listener
 * is set again on each call for the current position. Only the first row shows an extra tip
 * layout. Avatars come from a FinalBitmap created in the constructor, and recycleBitmap clears
 * that instance's memory cache.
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

import java.util.List;

/**
 * 讨论区 adapter
 */
public class UserTopicAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list, not a copy, and the adapter never changes it, so whatever the
     * caller puts in it shows on the next redraw.
     */
    private List<Topic> topicList;
    private FinalBitmap fb;
    private SmileyParser parser;
    private BookTopicListener bookTopicListener;

    public UserTopicAdapter(Context context, List<Topic> topicList,
                            BookTopicListener bookTopicListener) {
        this.context = context;
        this.topicList = topicList;
        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.shape_book_imag_bg);
        fb = FinalBitmap.create(context);
        parser = SmileyParser.getInstance();
        this.bookTopicListener = bookTopicListener;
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
        final ViewHolder viewHolder;
        // Only a fresh row is inflated and has its views looked up. A recycled convertView already
        // carries its ViewHolder in its tag, which saves the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_topic_list, null);
            viewHolder.userImageIv = (ImageView) convertView
                    .findViewById(R.id.iv_item_hot_topic_user);
            viewHolder.zanIv = (RelativeLayout) convertView
                    .findViewById(R.id.lo_item_zan);
            viewHolder.commentIv = (ImageView) convertView
                    .findViewById(R.id.iv_item_comment);
            viewHolder.userNameTv = (TextView) convertView
                    .findViewById(R.id.tv_item_hot_topic_uname);
            viewHolder.currContentTv = (TextView) convertView
                    .findViewById(R.id.tv_item_topic_content);
            viewHolder.zanTv = (TextView) convertView
                    .findViewById(R.id.tv_item_zan);
            viewHolder.commentTv = (TextView) convertView
                    .findViewById(R.id.tv_item_comment);
            viewHolder.tipLo = (RelativeLayout) convertView
                    .findViewById(R.id.lo_join_topics);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tip layout must be set both ways because rows are recycled. Without the GONE branch,
        // a row first built for position 0 would keep showing the tip when reused for, say,
        // position 5.
        if (position == 0) {
            viewHolder.tipLo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tipLo.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture the final position, so a recycled row
        // reports the topic it shows now rather than the one it was built for.
        viewHolder.zanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A topic already liked (isZan true) is not passed to the listener again; the user
                // sees only the zan_limited toast.
                if (!topicList.get(position).isZan) {
                    bookTopicListener.zanOnclick(topicList.get(position));
                } else {
                    Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookTopicListener.commentOnclick(topicList.get(position));
            }
        });
        viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookTopicListener.introOnclick(topicList.get(position));
            }
        });
        // topic_index_tip is a format string that receives the book name. The formatted text is
        // appended straight after the user name, with no separator added here.
        String tip = String.format(context.getResources().getString(
                R.string.topic_index_tip), topicList.get(position).getBookName());
        viewHolder.userNameTv
                .setText(topicList.get(position).userName + tip);
        viewHolder.currContentTv.setText(parser
                .addSmileySpans(topicList.get(position).topicContent));
        // If the counts are ints, passing them bare would select TextView.setText(int), which
        // treats the number as a string resource id; appending "" forces the String overload.
        viewHolder.zanTv.setText(topicList.get(position).zanCount + "");
        viewHolder.commentTv.setText(topicList.get(position).commentCount + "");

        // A null or empty userImage shows the bundled default avatar. Otherwise the avatar is
        // loaded from userImage.
        if (topicList.get(position).userImage == null
                || topicList.get(position).userImage.equals("")) {
            viewHolder.userImageIv
                    .setImageResource(R.drawable.comment_user_default);
        } else {
            fb.display(viewHolder.userImageIv,
                    topicList.get(position).userImage);
        }
        return convertView;
    }

    /**
     * Affects only this adapter's own FinalBitmap instance, which was created in the constructor.
     */
    public void recycleBitmap() {
        fb.clearMemeoryCache();
    }

    /**
     * zanIv is the like area's RelativeLayout, not an image, and it is the view that takes the
     * like tap.
     */
    private class ViewHolder {
        public ImageView userImageIv;
        public TextView userNameTv;
        public RelativeLayout zanIv;
        public ImageView commentIv;
        public TextView currContentTv;
        public RelativeLayout tipLo;
        public TextView zanTv;
        public TextView commentTv;
    }

    /**
     * Each method receives the element that topicList holds at the tapped row's position, read at
     * the moment of the tap rather than at bind time.
     */
    public interface BookTopicListener {
        void zanOnclick(Topic topic);

        void commentOnclick(Topic topic);

        void introOnclick(Topic topic);
    }
}
