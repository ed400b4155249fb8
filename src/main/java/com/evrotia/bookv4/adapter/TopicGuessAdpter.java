/*
 * Binds the two-slot "guess you like" topic panel inside an existing view and routes its taps. The
 * constructor reads the screen width and sets up a FinalBitmap loader with placeholder and failure
 * images. initUI then looks up the child views, sizes both cover images and registers this object
 * as their click listener. initData stores the list and fills slot one, plus slot two when there
 * is a second item. onClick reads that same stored list to choose which topic or book to open, so
 * taps do nothing until a non-empty list has arrived. The change label instead starts a
 * TopicGuessUtil built with the Handler given to the constructor.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.logic.TopicGuessUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 猜你喜欢的话题
 * 
 */
public class TopicGuessAdpter implements View.OnClickListener {
    private TextView changeTv;
    private TextView hotTopicBUNameTv, hotTopicContentTv, commentCountTv;
    private ImageView hotTopicUserIv, commentIv;
    private TextView hotTopicBUNameTvTwo, hotTopicContentTvTwo,
            commentCountTvTwo;
    private ImageView hotTopicUserIvTwo, commentIvTwo;
    private View guess;
    private RelativeLayout first, second;
    /**
     * Last list given to initData; onClick indexes into it, using position 0 for the first slot
     * and position 1 for the second.
     */
    private List<TopicBean> list;
    private Activity context;
    /**
     * Screen width in pixels, read once in the constructor and used only to size the cover images.
     */
    int width;
    private FinalBitmap fb;
    /**
     * Handed to each TopicGuessUtil started from the change label; this class does not post to it
     * itself.
     */
    private Handler handler;

    public TopicGuessAdpter(Activity context, View guess, Handler handler) {
        this.context = context;
        this.guess = guess;
        this.handler = handler;
        width = context.getResources().getDisplayMetrics().widthPixels;

        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.img_default);
        fb.configLoadfailImage(R.drawable.img_default_failed);

        // Has to run after width is read, because initUI derives the cover size from it.
        initUI();
    }

    private void initUI() {
        hotTopicUserIv = (ImageView) guess.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv = (TextView) guess.findViewById(R.id.tv_hot_topic_uname);
        hotTopicContentTv = (TextView) guess.findViewById(R.id.tv_current_comment);
        commentCountTv = (TextView) guess.findViewById(R.id.tv_hot_topic_comment);
        commentIv = (ImageView) guess.findViewById(R.id.iv_hot_topic_comment);

        hotTopicUserIvTwo = (ImageView) guess.findViewById(R.id.iv_hot_topic_user_two);
        hotTopicBUNameTvTwo = (TextView) guess.findViewById(R.id.tv_hot_topic_uname_two);
        hotTopicContentTvTwo = (TextView) guess.findViewById(R.id.tv_current_comment_two);
        commentCountTvTwo = (TextView) guess.findViewById(R.id.tv_hot_topic_comment_two);
        commentIvTwo = (ImageView) guess.findViewById(R.id.iv_hot_topic_comment_two);

        changeTv = (TextView) guess.findViewById(R.id.guess_huan);
        first = (RelativeLayout) guess.findViewById(R.id.first);
        second = (RelativeLayout) guess.findViewById(R.id.second);

        // Covers get a quarter of the screen width and a 3:4 width-to-height ratio, with the
        // integer division done first: a 1000 px screen gives 250 wide and 250 / 3 * 4 = 83 * 4 =
        // 332 high, not 333.
        int iv_width = width / 4;
        int iv_height = iv_width / 3 * 4;
        // Both covers share one LayoutParams object, so they always get the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
        hotTopicUserIv.setLayoutParams(params);
        hotTopicUserIvTwo.setLayoutParams(params);
        // Every tappable child reports to the same onClick, which tells them apart by view id.
        commentIv.setOnClickListener(this);
        hotTopicUserIv.setOnClickListener(this);
        commentIvTwo.setOnClickListener(this);
        hotTopicUserIvTwo.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        first.setOnClickListener(this);
        second.setOnClickListener(this);
    }

    /**
     * With a null or empty list, the views keep whatever they showed before. With two or more
     * items, both slots are filled and shown and any items past index 1 are ignored. With exactly
     * one item, slot one is filled and slot two is hidden.
     */
    public void initData(List<TopicBean> list) {
        this.list = list;
        if (list != null) {
            if (list.size() > 1) {
                hotTopicBUNameTv.setText(list.get(0).book_name);
                hotTopicContentTv.setText(list.get(0).content);
                commentCountTv.setText(String.valueOf(list.get(0).count));
                fb.display(hotTopicUserIv, list.get(0).image_url);

                hotTopicBUNameTvTwo.setText(list.get(1).book_name);
                hotTopicContentTvTwo.setText(list.get(1).content);
                commentCountTvTwo.setText(String.valueOf(list.get(1).count));
                fb.display(hotTopicUserIvTwo, list.get(1).image_url);
                // Shown again here because an earlier one-item list may have hidden it.
                second.setVisibility(View.VISIBLE);

            } else if (list.size() > 0 && list.size() <= 1) {
                // Reached only when the list holds exactly one item; slot two is hidden so it does
                // not keep showing an earlier list's second topic.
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
        // Every tap, the change label included, is ignored while the stored list is null or empty.
        if (list != null && list.size() > 0) {
            Intent intent;
            switch (v.getId()) {
                case R.id.guess_huan:
                    // A new TopicGuessUtil is made on each tap and started with the constructor's
                    // Handler.
                    TopicGuessUtil topicGuessUtil = new TopicGuessUtil(handler);
                    topicGuessUtil.execute();
                    break;
                case R.id.iv_hot_topic_user:
                    intent = new Intent();
                    // A tap on the cover opens the book behind the topic, whereas a tap on the
                    // slot itself opens the topic.
                    intent.putExtra("bookInfo", list.get(0).bookInfo);
                    intent.setClass(context, BookDetailActivity.class);
                    // Every launch in this class uses request code 16, so the host Activity's
                    // onActivityResult cannot tell these screens apart by code alone.
                    context.startActivityForResult(intent, 16);
                    // Called straight after the launch so the slide-in transition applies to that
                    // new screen.
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.first:
                    // Records an analytics event with id guess_topic and label first.
                    MobclickAgent.onEvent(context, "guess_topic", "first");
                    intent = new Intent();
                    intent.putExtra("topic", list.get(0));
                    // Opens the detail screen in EDITOR mode; the header panel passes RECOMMEND
                    // instead.
                    intent.putExtra(FragmentTopicDiscuss.TYPE, FragmentTopicDiscuss.EDITOR);
                    intent.setClass(context, TopicDetailActivity.class);
                    context.startActivityForResult(intent, 16);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;

                case R.id.second:
                    MobclickAgent.onEvent(context, "guess_topic", "second");
                    intent = new Intent();
                    // Takes list item 1, the topic shown in slot two, which initData makes visible
                    // only for lists of two or more.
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
