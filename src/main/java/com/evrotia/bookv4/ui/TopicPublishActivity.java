package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookTopicUtil;
import com.evrotia.bookv4.logic.PrivateMessageUtil;

/**
 * 发表：flag 3 是私信（消息列表的回复、用户名片的私信），带 commentName（标题）、reply（按钮字）、
 * desggid（收信人）；否则是给 "bookId" 这本书发新话题（BookTopicUtil）。发送成功后以 RESULT_OK 返回。
 */
public class TopicPublishActivity extends Activity implements View.OnClickListener {
	private EditText contentEt;
	private Button sendBt;
	private int flag;
	private String desggid, bookId;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sendBt.setEnabled(true);
			// 私信失败时 obj 为 null；发帖失败时 Topic 为 null
			if (msg.obj == null) {
				Toast.makeText(TopicPublishActivity.this, R.string.topic_send_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_publish);
		flag = getIntent().getIntExtra("flag", 0);
		desggid = getIntent().getStringExtra("desggid");
		bookId = getIntent().getStringExtra("bookId");
		contentEt = (EditText) findViewById(R.id.et_publish_content);
		sendBt = (Button) findViewById(R.id.bt_publish_send);
		sendBt.setOnClickListener(this);
		if (getIntent().getStringExtra("commentName") != null) {
			((TextView) findViewById(R.id.tv_publish_title)).setText(getIntent().getStringExtra("commentName"));
		}
		if (getIntent().getStringExtra("reply") != null) {
			sendBt.setText(getIntent().getStringExtra("reply"));
		}
	}

	@Override
	public void onClick(View v) {
		String content = contentEt.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.topic_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		sendBt.setEnabled(false);
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (flag == 3) {
			new PrivateMessageUtil(ggid, handler).execute(content, desggid);
		} else {
			new BookTopicUtil(handler, bookId, ggid, content).execute();
		}
	}
}
