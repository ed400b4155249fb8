/*
 * Binds the two-slot hot topics panel and opens book or topic detail screens when it is tapped.
 * The constructor reads the screen width and sets up a FinalBitmap loader, then initUI finds the
 * child views, sizes the two covers and ends with initData(null), which only clears the stored
 * list. A later initData fills the slots from a list, and onClick indexes into that same list.
 * Every tap is therefore ignored until a non-empty list has arrived. Unlike the guess panel, it
 * has no change button and takes no Handler.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 热门话题
 * 
 */
public class TopicHotAdpter implements View.OnClickListener {
    private TextView commentCountTv;
    private TextView hotTopicBUNameTv, hotTopicContentTv, commentCountTvTwo;
    private ImageView hotTopicUserIv, commentIv;
    private TextView hotTopicBUNameTvTwo, hotTopicContentTvTwo;
    private ImageView hotTopicUserIvTwo, commentIvTwo;
    private View hotView;
    private RelativeLayout first, second;
    /**
     * Last list given to initData; onClick uses item 0 for the first slot and item 1 for the
     * second.
     */
    private List<TopicBean> list;
    private Activity context;
    /**
     * Screen width in pixels, read in the constructor before initUI needs it to size the covers.
     */
    int width;
    private FinalBitmap fb;

    public TopicHotAdpter(Activity context, View hotView) {
        this.context = context;
        this.hotView = hotView;
        width = context.getResources().getDisplayMetrics().widthPixels;

        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.img_default);
        fb.configLoadfailImage(R.drawable.img_default_failed);

        initUI();
    }

    private void initUI() {
        hotTopicUserIv = (ImageView) hotView.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv = (TextView) hotView.findViewById(R.id.tv_hot_topic_uname);
        hotTopicContentTv = (TextView) hotView.findViewById(R.id.tv_current_comment);
        commentCountTv = (TextView) hotView.findViewById(R.id.tv_hot_topic_comment);
        commentIv = (ImageView) hotView.findViewById(R.id.iv_hot_topic_comment);

        hotTopicUserIvTwo = (ImageView) hotView.findViewById(R.id.iv_hot_topic_user_two);
        hotTopicBUNameTvTwo = (TextView) hotView.findViewById(R.id.tv_hot_topic_uname_two);
        hotTopicContentTvTwo = (TextView) hotView.findViewById(R.id.tv_current_comment_two);
        commentCountTvTwo = (TextView) hotView.findViewById(R.id.tv_hot_topic_comment_two);
        commentIvTwo = (ImageView) hotView.findViewById(R.id.iv_hot_topic_comment_two);
        first = (RelativeLayout) hotView.findViewById(R.id.first);
        second = (RelativeLayout) hotView.findViewById(R.id.second);

        int iv_width = width / 4;
        // Integer division comes first: a 720 px screen gives 180 wide and 180 / 3 * 4 = 240 high,
        // a 3:4 cover.
        int iv_height = iv_width / 3 * 4;
        // Both covers share one LayoutParams object, so they stay the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
        hotTopicUserIv.setLayoutParams(params);
        hotTopicUserIvTwo.setLayoutParams(params);
        // Every tappable child goes to the one onClick, which picks its action by view id.
        commentIv.setOnClickListener(this);
        hotTopicUserIv.setOnClickListener(this);
        commentIvTwo.setOnClickListener(this);
        hotTopicUserIvTwo.setOnClickListener(this);
        first.setOnClickListener(this);
        second.setOnClickListener(this);
        // Passing null only sets the stored list to null; the views keep their layout contents
        // until real data arrives.
        initData(null);
    }

    /**
     * A null or empty list leaves the views unchanged. Two or more items fill and show both slots,
     * and extras are ignored. One item fills slot one and hides slot two.
     */
    public void initData(List<TopicBean> list) {
        this.list = list;
        // The outer check makes an empty list leave every view unchanged, just like null.
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                hotTopicBUNameTv.setText(list.get(0).book_name);
                hotTopicContentTv.setText(list.get(0).content);
                commentCountTv.setText(String.valueOf(list.get(0).count));
                fb.display(hotTopicUserIv, list.get(0).image_url);

                hotTopicBUNameTvTwo.setText(list.get(1).book_name);
                hotTopicContentTvTwo.setText(list.get(1).content);
                commentCountTvTwo.setText(String.valueOf(list.get(1).count));
                fb.display(hotTopicUserIvTwo, list.get(1).image_url);
                // Shown again because an earlier one-item list may have hidden it.
                second.setVisibility(View.VISIBLE);

            } else if (list.size() <= 1) {
                // Holds exactly one item here; slot two is hidden so an earlier second topic does
                // not stay visible.
                hotTopicBUNameTv.setText(list.get(0).book_name);
                hotTopicContentTv.setText(list.get(0).content);
                commentCountTv.setText(String.valueOf(list.get(0).count));
                fb.display(hotTopicUserIv, list.get(0).image_url);
                second.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no non-empty list has been stored.
        if (list != null && list.size() > 0) {
            Intent intent;
            switch (v.getId()) {

                case R.id.iv_hot_topic_user:
                    intent = new Intent();
                    // The cover opens the topic's book, while the slot itself opens the topic.
                    intent.putExtra("bookInfo", list.get(0).bookInfo);
                    intent.setClass(context, BookDetailActivity.class);
                    // Request code 16 is used by every launch in the topic panels.
                    context.startActivityForResult(intent, 16);
                    // Called right after the launch so the slide-in transition applies to it.
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.first:
                    // Records an analytics event with id hot_topic and label first.
                    MobclickAgent.onEvent(context, "hot_topic", "first");
                    intent = new Intent();
                    intent.putExtra("topic", list.get(0));
                    intent.putExtra(FragmentTopicDiscuss.TYPE, FragmentTopicDiscuss.EDITOR);
                    intent.setClass(context, TopicDetailActivity.class);
                    context.startActivityForResult(intent, 16);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.second:
                    MobclickAgent.onEvent(context, "hot_topic", "second");
                    intent = new Intent();
                    // Item 1 is the topic shown in slot two, which is visible only for lists of
                    // two or more.
                    intent.putExtra("topic", list.get(1));
                    intent.putExtra(FragmentTopicDiscuss.TYPE, FragmentTopicDiscuss.EDITOR);
                    intent.setClass(context, TopicDetailActivity.class);
                    context.startActivityForResult(intent, 16);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;
                case R.id.iv_hot_topic_user_two:
                    intent = new Intent();
                    intent.putExtra("bookInfo", list.get(1).bookInfo);
                    intent.setClass(context, BookDetailActivity.class);
                    context.startActivityForResult(intent, 16);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;
            }
        }
    }
}
