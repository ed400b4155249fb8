/*
 * Funnels three kinds of sign-in into one finishing path: the login, QQ and registration tasks all
 * report to the single handler, and each success runs signedIn(). signedIn() reads the "ggid"
 * token, starts moving the visitor's shelf if it holds books, and asks BookUserUtil for the
 * profile. The profile's reply is what closes the screen. The SMS-code reply only stores
 * checkCode, which the registration request must send back, so a code has to be asked for before
 * registering.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookUserUtil;
import com.evrotia.bookv4.logic.LoginQQUtil;
import com.evrotia.bookv4.logic.LoginUtil;
import com.evrotia.bookv4.logic.RegistUtil;
import com.evrotia.bookv4.logic.VerificationCodeUtil;

import java.io.File;
import java.util.List;

/**
 * 登录: by name (or mobile number) and password (LoginUtil), by QQ (LoginQQUtil, with the open id
 * of the QQ account on this device), or a new account by mobile number and SMS code (RegistUtil,
 * VerificationCodeUtil). Once signed in, the visitor's shelf moves to the user (BookCollectionAsynUtil
 * sync) and the profile is loaded (BookUserUtil); then the screen closes with RESULT_OK, handing
 * back the "bookInfo" it was opened with, if any.
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {
	/** The type of VerificationCodeUtil's SMS code for registering. */
	public static final String CODE_REGIST = "1";

	private EditText nameEt, pwdEt, phoneEt, codeEt, registPwdEt;
	/** The check code that came with the last SMS code asked for (sent back with it). */
	private String checkCode = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoginUtil.USER_LOGIN:
			case RegistUtil.USER_REGIST:
				Result result = (Result) msg.obj;
				if (result != null && result.Success) {
					signedIn();
				} else {
					toast(result == null ? getString(R.string.user_failed) : result.ErrorMsg);
				}
				break;
			case VerificationCodeUtil.GET_VERIFICATION_CODE:
				// A refused or failed request resets checkCode to "", so a registration started
				// after it sends an empty check code.
				checkCode = checkCode(UserLoginActivity.this, (Result) msg.obj);
				break;
			case LoginQQUtil.USER_LOGIN_QQ_SUCCESS:
				// Shared by LoginQQUtil (a Boolean) and BookUserUtil (the user, or null)
				if (msg.obj instanceof Boolean) {
					if ((Boolean) msg.obj) {
						signedIn();
					} else {
						toast(getString(R.string.user_failed));
					}
				} else {
					// Any obj on this code that is not a Boolean, null included, is taken as
					// BookUserUtil's reply, so a null profile closes the screen the same way a
					// loaded one does.
					Intent data = new Intent();
					// Handed back unchanged; it is null when the screen was opened without a
					// "bookInfo" extra.
					data.putExtra("bookInfo", getIntent().getSerializableExtra("bookInfo"));
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			// The visitor's shelf file is deleted only on this success message, so when a sync
			// does not succeed the visitor's books stay on disk.
			case BookCollectionAsynUtil.SYN_COLLECTION_LIST_SUCCESS:
				// The visitor's books are now the user's
				new File(BookCollectionAsynUtil.filepath + "tourist_" + BookCollectionAsynUtil.filename).delete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		nameEt = (EditText) findViewById(R.id.et_login_name);
		pwdEt = (EditText) findViewById(R.id.et_login_pwd);
		phoneEt = (EditText) findViewById(R.id.et_regist_phone);
		codeEt = (EditText) findViewById(R.id.et_regist_code);
		registPwdEt = (EditText) findViewById(R.id.et_regist_pwd);
		int[] buttons = { R.id.bt_login, R.id.bt_login_qq, R.id.bt_regist_code, R.id.bt_regist };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// Both fields go through text(), so leading and trailing spaces never reach LoginUtil.
			new LoginUtil(this, handler).execute(text(nameEt), text(pwdEt));
			break;
		case R.id.bt_login_qq:
			qqLogin();
			break;
		case R.id.bt_regist_code:
			new VerificationCodeUtil(handler, CODE_REGIST).execute(text(phoneEt));
			break;
		case R.id.bt_regist:
			// checkCode is whatever the last SMS-code reply left, which is "" before any code was
			// asked for.
			new RegistUtil(this, handler).execute(text(phoneEt), text(registPwdEt), text(codeEt), checkCode);
			break;
		}
	}

	/** The check code that came with an SMS code asked for (VerificationCodeUtil), or "" when refused; says which. */
	public static String checkCode(Context context, Result result) {
		// The toast and the return value follow the same three cases: success (Content is
		// returned), a server refusal (its ErrorMsg), or no Result at all (a generic failure
		// text).
		boolean sent = result != null && result.Success;
		Toast.makeText(context, sent ? context.getString(R.string.user_code_sent)
				: result == null ? context.getString(R.string.user_failed) : result.ErrorMsg, Toast.LENGTH_SHORT).show();
		return sent ? result.Content : "";
	}

	private static String text(EditText field) {
		return field.getText().toString().trim();
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Asks QQ (its stand-in) for the open id of the account on this device, then signs in with it. */
	private void qqLogin() {
		new CommonAsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				return ApiUtil.getResult(ApiUrl.url_qq_openid, ApiUtil.addRequiredParam(), false, null);
			}

			@Override
			protected void onPostExecute(Result result) {
				// Only a missing Result stops here; any Result that came back is passed on, and
				// its Content goes to LoginQQUtil as the open id.
				if (result == null) {
					toast(getString(R.string.user_failed));
				} else {
					new LoginQQUtil(UserLoginActivity.this, handler).execute(result.Content);
				}
			}
		}.execute();
	}

	/** The token is cached under "ggid": the visitor's shelf moves to the user, then the profile loads. */
	private void signedIn() {
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// The visitor shelf is read from the cache kept under the "tourist" name; no sync starts
		// when it is null or empty.
		List<BookInfo> visitorBooks = new BookCollectionAsynUtil(this, "tourist").getBookListCacheByOrder();
		if (visitorBooks != null && !visitorBooks.isEmpty()) {
			new BookCollectionAsynUtil(this, visitorBooks, ggid, handler)
					.execute(BookCollectionAsynUtil.SYN_COLLECTION_LIST);
		}
		// Starts whether or not a shelf sync was started, so the two run side by side and only
		// this task's reply finishes the screen; when StringUtils.isEmpty(ggid) holds, "" is
		// passed instead.
		new BookUserUtil(this, handler, true).execute(StringUtils.isEmpty(ggid) ? "" : ggid);
	}
}
