/*
 * Shows the header from the opening Topic at once. Whenever UserCardUtil delivers a card, it
 * replaces that header and fills in counts, fans, history and the voice list. One display config
 * gives a round default avatar while loading and on failure. The message button opens
 * TopicPublishActivity as a private message to the topic's ggid.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.UserCardAdapter;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.UserCard;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.logic.UserCardUtil;

import java.util.ArrayList;

/**
 * 用户名片：打开时带着 "Topic"（userImage、userName、userLevel、ggid），先显示这些，再由
 * UserCardUtil 取回名片和说说列表。
 */
public class UserCardActivity extends Activity {
	private ImageView userImageIv;
	private TextView userNameTv, userLevelTv, countTv, fansTv, historyTv;
	private UserCardAdapter adapter;
	private FinalBitmap fb;
	/**
	 * Loading and failure both use comment_user_default.
	 */
	private BitmapDisplayConfig config;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 可能先后收到缓存的和服务器的名片；失败时 obj 为 null
			if (msg.what == UserCardUtil.GET_USERCARD && msg.obj != null) {
				showCard((UserCard) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_card);
		userImageIv = (ImageView) findViewById(R.id.iv_usercard_image);
		userNameTv = (TextView) findViewById(R.id.tv_usercard_name);
		userLevelTv = (TextView) findViewById(R.id.tv_usercard_level);
		countTv = (TextView) findViewById(R.id.tv_usercard_count);
		fansTv = (TextView) findViewById(R.id.tv_usercard_fans);
		historyTv = (TextView) findViewById(R.id.tv_usercard_history);
		adapter = new UserCardAdapter(this, new ArrayList<VoiceData>());
		((ListView) findViewById(R.id.lv_usercard)).setAdapter(adapter);
		fb = FinalBitmap.create(this);
		config = new BitmapDisplayConfig();
		config.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));
		config.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));

		// The screen depends on this extra: its ggid drives both the card fetch and the private
		// message recipient.
		final Topic topic = (Topic) getIntent().getSerializableExtra("Topic");
		showUser(topic.userImage, topic.userName, topic.userLevel);
		// 私信：在发表界面写给这位用户（flag 3，desggid）
		findViewById(R.id.bt_usercard_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCardActivity.this, TopicPublishActivity.class);
				intent.putExtra("flag", 3);
				// Built from the name on screen at click time, so once a card has arrived it uses
				// the server's name.
				intent.putExtra("commentName", getString(R.string.private_message_hint) + userNameTv.getText());
				// The recipient is the topic author's ggid, read as desggid in flag 3 mode.
				intent.putExtra("desggid", topic.ggid);
				startActivity(intent);
			}
		});
		// Each delivered card overwrites the whole view, so the last one received is what stays.
		new UserCardUtil(handler).execute(topic.ggid);
	}

	private void showUser(String image, String name, int level) {
		userNameTv.setText(name);
		// Level 0 shows nothing; level 3 shows the VIP string followed by "3".
		userLevelTv.setText(level == 0 ? "" : getString(R.string.VIP) + level);
		// A null or empty image keeps the current avatar, so a card without an image does not
		// clear the one taken from the topic.
		if (image != null && !image.equals("")) {
			fb.displayRound(userImageIv, image, config, true);
		}
	}

	private void showCard(UserCard card) {
		showUser(card.userImage, card.userName, card.level);
		countTv.setText(getString(R.string.usercard_count, card.CollectCount, card.AudioCount, card.OrderCount));
		// Null fields become empty text instead of the word "null".
		fansTv.setText(getString(R.string.usercard_fans, card.Fans == null ? "" : card.Fans));
		// With no read history the line is left blank.
		historyTv.setText(card.readHistory == null ? "" : getString(R.string.usercard_history, card.readHistory.BookName));
		// A null AudioList becomes an empty list, so the adapter clears any earlier rows.
		adapter.setData(card.AudioList == null ? new ArrayList<VoiceData>() : card.AudioList);
	}
}
