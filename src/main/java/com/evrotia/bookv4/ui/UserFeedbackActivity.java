/*
 * Sends the trimmed feedback text when the send button is pressed. A background task posts it,
 * URL-encoded as UTF-8, with the cached "ggid" token and the required parameters to
 * url_user_feedback. Back on the main thread, a successful Result thanks the user and closes the
 * screen. Otherwise the screen shows the server's ErrorMsg, or a generic failure text when no
 * Result came back, and stays open so the same text can be sent again.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 意见反馈: the signed-in user writes feedback and sends it (url_user_feedback); the screen closes
 * once the server has stored it.
 */
public class UserFeedbackActivity extends Activity {
	private EditText feedbackEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		feedbackEt = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.bt_feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(feedbackEt.getText().toString().trim());
			}
		});
	}

	private void send(final String text) {
		new CommonAsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Map<String, Object> param = ApiUtil.addRequiredParam();
				param.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
				try {
					// Percent-encoded as UTF-8 before it goes into the map, for example a space
					// becomes "+" and each Chinese character becomes three %XX groups.
					param.put("content", URLEncoder.encode(text, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return ApiUtil.getResult2(ApiUrl.url_user_feedback, param, false, null);
			}

			@Override
			protected void onPostExecute(Result result) {
				if (result != null && result.Success) {
					Toast.makeText(UserFeedbackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UserFeedbackActivity.this,
							result == null ? getString(R.string.user_failed) : result.ErrorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
