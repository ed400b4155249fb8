/*
 * The send button posts the trimmed text either as a private message or as a book topic, and
 * disables itself until the handler answers. Holding the voice button records an AMR file;
 * releasing it sends the file as a book topic. All three kinds of send share one handler: it
 * re-enables the button, and a non-null result closes the screen. Touch events drive the
 * recording: down starts it, move switches between the keep and cancel states, and up or cancel
 * sends or deletes the file.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.listener.RecordListener;
import com.evrotia.bookv4.logic.BookTopicUtil;
import com.evrotia.bookv4.logic.PrivateMessageUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.io.File;

/**
 * 发表：flag 3 是私信（消息列表的回复、用户名片的私信），带 commentName（标题）、reply（按钮字）、
 * desggid（收信人）；否则是给 "bookId" 这本书发新话题（BookTopicUtil），文字或按住按钮录的语音。
 * 发送成功后以 RESULT_OK 返回。
 */
public class TopicPublishActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		RecordListener {
	private EditText contentEt;
	private Button sendBt;
	/**
	 * 3 selects a private message; any other value, including the default 0, means a book topic.
	 */
	private int flag;
	private String desggid, bookId;
	/** 按住说话：录音中显示 ReaderDialog 14，手指移出按钮显示 13（松开即取消） */
	private MediaRecorder recorder;
	/**
	 * A new path for each recording, named after the current time in milliseconds.
	 */
	private String voicePath;
	/**
	 * Uptime when recording started; the elapsed whole seconds are computed from it on release.
	 */
	private long recordStart;
	private ReaderDialog recordDialog;
	/**
	 * True while the finger is outside the button vertically; updated only when it crosses an
	 * edge.
	 */
	private boolean cancelRecord;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled on every answer, so a failed send can be retried.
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
		// Missing extras come back as null. desggid is used only when flag is 3, and bookId only
		// otherwise.
		flag = getIntent().getIntExtra("flag", 0);
		desggid = getIntent().getStringExtra("desggid");
		bookId = getIntent().getStringExtra("bookId");
		contentEt = (EditText) findViewById(R.id.et_publish_content);
		sendBt = (Button) findViewById(R.id.bt_publish_send);
		sendBt.setOnClickListener(this);
		// 语音只用于书的新话题
		View voiceBt = findViewById(R.id.bt_publish_voice);
		// Hidden for private messages. A view that is GONE receives no touches, so recording
		// cannot start there.
		voiceBt.setVisibility(flag == 3 ? View.GONE : View.VISIBLE);
		voiceBt.setOnTouchListener(this);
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
		// The text is trimmed first, so whitespace alone counts as empty and nothing is sent.
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.topic_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled until the handler answers, so a second click cannot send twice.
		sendBt.setEnabled(false);
		// ggid is read from the disk cache at each send.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (flag == 3) {
			new PrivateMessageUtil(ggid, handler).execute(content, desggid);
		} else {
			new BookTopicUtil(handler, bookId, ggid, content).execute();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onStartRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the vertical position is checked. getY is relative to the button, so above its
			// top or below its bottom counts as outside; sliding sideways does not.
			boolean out = event.getY() < 0 || event.getY() > v.getHeight();
			// recorder is non-null only while recording. The dialog is swapped only when the state
			// flips, not on every move.
			if (recorder != null && out != cancelRecord) {
				cancelRecord = out;
				showRecordDialog(out ? ReaderDialog.DIALOG_CANCEL_RECORD : ReaderDialog.DIALOG_RECORD);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// If recording failed to start, recorder is null and the release does nothing.
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
				recordDialog.dismiss();
				// A gesture taken away from the view (ACTION_CANCEL) discards the file, the same
				// as releasing outside.
				if (cancelRecord || event.getAction() == MotionEvent.ACTION_CANCEL) {
					new File(voicePath).delete();
				} else {
					// Length in whole seconds, truncated: 2.9 s becomes 2.
					onFinishedRecord(voicePath, (int) ((SystemClock.uptimeMillis() - recordStart) / 1000));
				}
			}
			break;
		}
		// Consuming every event keeps the later MOVE and UP events coming to this listener.
		return true;
	}

	private void showRecordDialog(int type) {
		// Only one record dialog is shown at a time; the previous one is dismissed first.
		if (recordDialog != null) {
			recordDialog.dismiss();
		}
		recordDialog = new ReaderDialog(this, R.style.readerDialog, type);
		recordDialog.show();
	}

	/** 用平台的录音机录到 SD 卡的 voice/ 下 */
	@Override
	public void onStartRecord() {
		File dir = new File(AppConfig.SDPATH + "voice/");
		dir.mkdirs();
		voicePath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder and output file, then prepare
		// and start.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voicePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure releases the recorder and leaves it null, so the rest of the gesture is
			// ignored and no dialog appears.
			recorder.release();
			recorder = null;
			return;
		}
		// Recorded only after start succeeds, so the measured length starts at real capture.
		recordStart = SystemClock.uptimeMillis();
		cancelRecord = false;
		showRecordDialog(ReaderDialog.DIALOG_RECORD);
	}

	/** 录好的语音作为这本书的新话题发出 */
	@Override
	public void onFinishedRecord(String url, int second) {
		sendBt.setEnabled(false);
		// The recorded file is sent as the book's new topic, with the ggid from the disk cache.
		new BookTopicUtil(handler, bookId, CacheUtils.getInstance().getDiskCache("ggid"), new File(url)).execute();
	}
}
