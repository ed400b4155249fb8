/*
 * Binds the editor-recommended topic header: initData shows the topic's period, content and image,
 * and a tap on the button area opens that topic in TopicDetailActivity. The constructor sets up
 * the image loader and looks up the views before any data can arrive, and onClick sends on
 * whichever TopicBean initData stored last.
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
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

/**
 * 编辑推荐
 * 
 */
public class TopicHeadAdapter implements View.OnClickListener {
    private View headView;
    private TextView title, content;
    private ImageView imageView;
    private RelativeLayout relativeLayout;
    /**
     * Last topic given to initData; it is both the data shown and the extra sent on tap.
     */
    private TopicBean topicBean;
    private Activity context;
    int width;
    private FinalBitmap fb;

    public TopicHeadAdapter(Activity context, View headView) {
        this.context = context;
        this.headView = headView;
        width = context.getResources().getDisplayMetrics().widthPixels;

        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.img_default);
        fb.configLoadfailImage(R.drawable.img_default_failed);

        initUI();
    }

    private void initUI() {
        title = (TextView) headView.findViewById(R.id.new_topic_title);
        content = (TextView) headView.findViewById(R.id.new_topic_content);
        imageView = (ImageView) headView.findViewById(R.id.bg_topic_head);
        relativeLayout = (RelativeLayout) headView.findViewById(R.id.rl_public_bt);
        relativeLayout.setOnClickListener(this);
    }

    public void initData(TopicBean topicBean) {
        this.topicBean = topicBean;
        // A null topic leaves the old text and image on screen but clears the stored topic, so
        // later taps open nothing.
        if (topicBean != null) {
            title.setText(topicBean.period);
            content.setText(topicBean.content);
            fb.display(imageView, topicBean != null ? topicBean.img : "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_public_bt:
                // Taps that come before any initData call, or after a null one, do nothing.
                if (topicBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("topic", topicBean);
                    // Marks the launch with RECOMMEND, where the hot and guess panels pass EDITOR.
                    intent.putExtra(FragmentTopicDiscuss.TYPE, FragmentTopicDiscuss.RECOMMEND);
                    intent.setClass(context, TopicDetailActivity.class);
                    // Uses request code 16, the same code the other topic panels use.
                    context.startActivityForResult(intent, 16);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
        }
    }
}
