/*
 * Hosts one FragmentTopicDiscuss in fl_topic_detail and passes it the launching intent's extras,
 * unchanged, as its arguments.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

/**
 * 话题详情：打开时带着 "topic"（话题圈的 TopicBean）或 "Topic"（书的讨论），以及
 * FragmentTopicDiscuss.TYPE；内容由 FragmentTopicDiscuss 显示。
 */
public class TopicDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		// When the activity is recreated, the fragment manager restores the existing fragment, so
		// adding another here would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTopicDiscuss fragment = new FragmentTopicDiscuss();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fl_topic_detail, fragment).commit();
		}
	}
}
