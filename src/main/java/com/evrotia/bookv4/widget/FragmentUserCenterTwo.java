/*
 * Shows the account page and carries out its changes. showData runs on every resume and treats the
 * user as a visitor when no ggid is cached; for a signed-in user it requests the profile and the
 * unread count. All replies arrive at one handler that drops them once the view is gone, and these
 * include the replies of the forms and of the avatar upload. A successful change calls refresh,
 * which reloads the profile past the caches. The avatar goes from the dialog to the camera or
 * gallery, then onActivityResult writes the picture to a file and UpdateAvtarUtil uploads it.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BindPhoneUtil;
import com.evrotia.bookv4.logic.BookUserUtil;
import com.evrotia.bookv4.logic.NoticeUnReadUtil;
import com.evrotia.bookv4.logic.UpdateAvtarUtil;
import com.evrotia.bookv4.logic.UpdatePasswordUtil;
import com.evrotia.bookv4.logic.UserModifyNameUtil;
import com.evrotia.bookv4.logic.VerificationCodeUtil;
import com.evrotia.bookv4.ui.CooperationDownloadActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.PluginActivity;
import com.evrotia.bookv4.ui.RecommendActivity;
import com.evrotia.bookv4.ui.QifuWebActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserRecordsActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 我的: the signed-in user's profile (BookUserUtil) and unread-notice badge (NoticeUnReadUtil), or
 * for a visitor the way to sign in; then one row per way into the account parts (messages,
 * recharge, records, nickname, password, phone, feedback). The avatar is changed through
 * ReaderDialog type 6.
 * Activities are started through the store (the parent fragment), which hands the results of
 * request codes 40, 41, 48, 49, 50 and 51 back here.
 */
public class FragmentUserCenterTwo extends Fragment implements View.OnClickListener {
	/** Request codes of the pictures for the avatar: a photo from the camera, one from the gallery. */
	public static final int AVATAR_CAMERA = 48, AVATAR_GALLERY = 49;
	/** The type of VerificationCodeUtil's SMS code for binding a phone (registration uses "1"). */
	public static final String CODE_BIND_PHONE = "2";

	/**
	 * Set only in onDestroyView and never cleared, so it stays true for this instance.
	 */
	private boolean hasExit;
	/**
	 * Null after onDestroyView; handler and showData check it so that late replies do not touch
	 * views that are gone.
	 */
	private View view;
	private ImageView headIv;
	private TextView nameTv, levelTv, balanceTv, phoneTv, badgeTv;
	private FinalBitmap fb;
	private BitmapDisplayConfig config;
	/**
	 * Kept in a field so that its own click listener can dismiss it.
	 */
	private ReaderDialog avatarDialog;
	/** The check code that came with the last SMS code asked for (sent back with it). */
	private String checkCode = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Requests can outlive the view; a reply that comes after onDestroyView is dropped.
			if (view == null) {
				return;
			}
			switch (msg.what) {
			case BookUserUtil.USER_INFO_SUCCESS:
				// The cached copy first, then the server's; null when the request failed
				if (msg.obj != null) {
					showUser((BookUser) msg.obj);
				}
				break;
			case NoticeUnReadUtil.GET_NOTICE_COUNT:
				String count = (String) msg.obj;
				// A null count empties the badge and hides it, and so does "0"; a count of "3"
				// shows the badge with 3.
				badgeTv.setText(count == null ? "" : count);
				badgeTv.setVisibility(count == null || count.equals("0") ? View.GONE : View.VISIBLE);
				break;
			case UpdateAvtarUtil.AVTAR_SUCCESS:
			// All three changes end the same way: success shows a toast and reloads the profile,
			// and failure shows the server's ErrorMsg or, when that is empty, the general failure
			// text.
			case UserModifyNameUtil.MODIFY_NAME_SUCCESS:
			case BindPhoneUtil.BIND_RESULT:
				Result result = (Result) msg.obj;
				if (result != null && result.Success) {
					toast(getString(R.string.user_changed));
					refresh();
				} else {
					toast(result == null || StringUtils.isEmpty(result.ErrorMsg) ? getString(R.string.user_failed)
							: result.ErrorMsg);
				}
				break;
			case UpdatePasswordUtil.UPDATE_PASSWORD:
				// A refused change comes back as null, with no reason
				toast(getString(msg.obj != null ? R.string.user_changed : R.string.user_password_failed));
				break;
			case VerificationCodeUtil.GET_VERIFICATION_CODE:
				// Kept for the bind form, whose OK button sends it with the phone number and the
				// typed code.
				checkCode = UserLoginActivity.checkCode(ReaderApplication.getInstance(), (Result) msg.obj);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered on the application while the view exists; onDestroyView removes it again.
		ReaderApplication.getInstance().userCenterView = this;
		view = inflater.inflate(R.layout.fragment_user_center, container, false);
		headIv = (ImageView) view.findViewById(R.id.iv_user_head);
		nameTv = (TextView) view.findViewById(R.id.tv_user_name);
		levelTv = (TextView) view.findViewById(R.id.tv_user_level);
		balanceTv = (TextView) view.findViewById(R.id.tv_user_balance);
		phoneTv = (TextView) view.findViewById(R.id.tv_user_phone);
		badgeTv = (TextView) view.findViewById(R.id.tv_message_count);
		// Every view that can be tapped on this page; showData decides later which rows are
		// visible.
		int[] clickable = { R.id.iv_user_head, R.id.bt_user_login, R.id.lo_user_message, R.id.tv_user_nickname,
				R.id.tv_user_password, R.id.tv_user_bind_phone, R.id.tv_user_feedback, R.id.tv_user_attendance,
				R.id.tv_user_recharge, R.id.tv_user_records, R.id.tv_user_recommend, R.id.tv_user_plugin,
				R.id.tv_user_cooperation };
		for (int id : clickable) {
			view.findViewById(id).setOnClickListener(this);
		}
		fb = FinalBitmap.create(getActivity());
		config = new BitmapDisplayConfig();
		// The default head is shown while the avatar loads and when it fails to load.
		config.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head));
		config.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head));
		return view;
	}

	/** Also called by the store each time this page is selected. */
	@Override
	public void onResume() {
		super.onResume();
		// The store also calls this when the page is selected, so the sign-in state and the
		// profile are checked again each time.
		showData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hasExit = true;
		view = null;
		ReaderApplication.getInstance().userCenterView = null;
	}

	/** True once the page has been left for good: the user's data is no longer cached for it. */
	public boolean getHasExit() {
		return hasExit;
	}

	private String ggid() {
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// A missing ggid becomes "", which showData and the head click treat as a visitor.
		return ggid == null ? "" : ggid;
	}

	/** A visitor sees the way to sign in; a user their cached profile, then the server's, and the badge. */
	private void showData() {
		if (view == null) {
			return;
		}
		boolean visitor = ggid().equals("");
		int userOnly = visitor ? View.GONE : View.VISIBLE;
		view.findViewById(R.id.bt_user_login).setVisibility(visitor ? View.VISIBLE : View.GONE);
		balanceTv.setVisibility(userOnly);
		phoneTv.setVisibility(userOnly);
		// Rows that need an account; recharge, recommend, plugin and cooperation stay visible to
		// visitors too.
		int[] userRows = { R.id.lo_user_message, R.id.tv_user_nickname, R.id.tv_user_password,
				R.id.tv_user_bind_phone, R.id.tv_user_feedback, R.id.tv_user_attendance, R.id.tv_user_records };
		for (int id : userRows) {
			view.findViewById(id).setVisibility(userOnly);
		}
		if (visitor) {
			// Clears the shared profile, so no earlier user's data stays on the application.
			ReaderApplication.getInstance().userInfo = null;
			nameTv.setText(R.string.user_visitor);
			levelTv.setText(R.string.user_visitor_tip);
			headIv.setImageResource(R.drawable.user_head);
			return;
		}
		// false with one argument: the cached copy may come first and the server's copy after it,
		// and showUser shows each in turn.
		new BookUserUtil(getActivity(), handler, false).execute(ggid());
		new NoticeUnReadUtil(handler).execute();
	}

	/** Reloads the profile from the server (after a change), skipping both caches. */
	private void refresh() {
		// true with "cacheRefresh" asks for the fresh copy after a change; it still arrives as
		// USER_INFO_SUCCESS.
		new BookUserUtil(getActivity(), handler, true).execute(ggid(), "cacheRefresh");
	}

	private void showUser(BookUser user) {
		// Shared through the application; each profile that is shown replaces it.
		ReaderApplication.getInstance().userInfo = user;
		nameTv.setText(user.site_nick_name);
		levelTv.setText(getString(R.string.user_level, user.level, user.all_grade, user.next_grade));
		balanceTv.setText(getString(R.string.user_balance, user.balance, user.doudou));
		// isBindMobile 1 shows the bound number; any other value shows the "none" text.
		phoneTv.setText(user.isBindMobile == 1 ? getString(R.string.user_phone, user.tel)
				: getString(R.string.user_phone_none));
		// An empty face_pic keeps whatever head is already shown.
		if (!StringUtils.isEmpty(user.face_pic)) {
			fb.displayRound(headIv, user.face_pic, config, true);
		}
	}

	private void toast(String text) {
		// Uses the application context instead of getActivity(), which is null once the fragment
		// is detached.
		Toast.makeText(ReaderApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	/** Through the store, which hands the result back by its request code (-1: no result). */
	private void open(Intent intent, int requestCode) {
		// getParentFragment() must not be null, so this page works only when it is nested in the
		// store.
		getParentFragment().startActivityForResult(intent, requestCode);
		// The transition applies to the activity that was just started.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_user_login:
			open(new Intent(getActivity(), UserLoginActivity.class), 40);
			break;
		case R.id.lo_user_message:
			open(new Intent(getActivity(), MessageActivity.class), 41);
			break;
		case R.id.tv_user_feedback:
			open(new Intent(getActivity(), UserFeedbackActivity.class), -1);
			break;
		case R.id.tv_user_attendance:
			open(new Intent(getActivity(), UserAttendanceActivity.class), -1);
			break;
		case R.id.tv_user_recharge:
			// The pay page sends a visitor to sign in
			open(new Intent(getActivity(), QifuWebActivity.class).putExtra("pageid", WebViewPage.PAY), -1);
			break;
		case R.id.tv_user_records:
			open(new Intent(getActivity(), UserRecordsActivity.class), -1);
			break;
		case R.id.tv_user_recommend:
			open(new Intent(getActivity(), RecommendActivity.class), -1);
			break;
		case R.id.tv_user_plugin:
			open(new Intent(getActivity(), PluginActivity.class), -1);
			break;
		case R.id.tv_user_cooperation:
			open(new Intent(getActivity(), CooperationDownloadActivity.class), -1);
			break;
		case R.id.iv_user_head:
			// A visitor who taps the head is sent to sign in instead of changing the avatar.
			if (ggid().equals("")) {
				open(new Intent(getActivity(), UserLoginActivity.class), 40);
			} else {
				chooseAvatar();
			}
			break;
		case R.id.tv_user_nickname:
			// false means no SMS button, and the nickname form shows a single field.
			showForm(R.string.user_nickname, new int[] { R.string.user_nickname_hint }, false);
			break;
		case R.id.tv_user_password:
			showForm(R.string.user_password, new int[] { R.string.user_old_pwd_hint, R.string.user_new_pwd_hint,
					R.string.user_new_pwd_two_hint }, false);
			break;
		case R.id.tv_user_bind_phone:
			showForm(R.string.user_bind_phone, new int[] { R.string.user_phone_hint, R.string.user_code_hint }, true);
			break;
		}
	}

	/** A form with one field per hint (and the button that asks for an SMS code); OK sends the change. */
	private void showForm(final int title, int[] hints, boolean withCode) {
		// Inflated without a parent, because the dialog takes it through setView.
		final View form = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_form, null);
		// The layout always has three fields, but only the first hints.length are shown, so hints
		// may hold at most three entries.
		final EditText[] fields = { (EditText) form.findViewById(R.id.et_form_1),
				(EditText) form.findViewById(R.id.et_form_2), (EditText) form.findViewById(R.id.et_form_3) };
		for (int i = 0; i < hints.length; i++) {
			fields[i].setHint(hints[i]);
			fields[i].setVisibility(View.VISIBLE);
		}
		if (withCode) {
			View codeBt = form.findViewById(R.id.bt_form_code);
			codeBt.setVisibility(View.VISIBLE);
			codeBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for a code for the number in the first field; the reply sets checkCode.
					new VerificationCodeUtil(handler, CODE_BIND_PHONE).execute(text(fields[0]));
				}
			});
		}
		new AlertDialog.Builder(getActivity()).setTitle(title).setView(form)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The title resource picks the request, so each form needs its own title;
						// the bind form is what remains.
						if (title == R.string.user_nickname) {
							new UserModifyNameUtil(getActivity(), handler).execute(ggid(), text(fields[0]));
						} else if (title == R.string.user_password) {
							new UpdatePasswordUtil(handler, text(fields[0]), text(fields[1]), text(fields[2])).execute();
						} else {
							// Sends the checkCode from the latest code request, which is "" if
							// none was made on this instance.
							new BindPhoneUtil(handler).execute(text(fields[0]), checkCode, text(fields[1]));
						}
					}
				}).setNegativeButton(R.string.cancle, null).show();
	}

	private static String text(EditText field) {
		// Trimmed, so no leading or trailing spaces reach a request.
		return field.getText().toString().trim();
	}

	/** ReaderDialog type 6: the camera (confirm) or the gallery (cancel). */
	private void chooseAvatar() {
		avatarDialog = new ReaderDialog(getActivity(), R.style.readerDialog, ReaderDialog.DIALOG_CAMERA_GALLERY,
				getString(R.string.user_avatar), (String) null, new ReaderDialog.OnDialogClickListener() {
					@Override
					public void onDialogClick(int which) {
						// Dismissed first, whichever button was pressed.
						avatarDialog.dismiss();
						// Confirm opens the camera; any other button opens the gallery.
						if (which == ReaderDialog.DIALOG_CONFIRM) {
							open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), AVATAR_CAMERA);
						} else {
							open(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									AVATAR_GALLERY);
						}
					}
				});
		avatarDialog.show();
	}

	/** The picture for the avatar: the camera's photo (extra "data") or the gallery's (its uri). */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, results without data and all other request codes, such as 40 and 41
		// that the store hands back, are ignored here.
		if (resultCode != Activity.RESULT_OK || data == null
				|| (requestCode != AVATAR_CAMERA && requestCode != AVATAR_GALLERY)) {
			return;
		}
		// One fixed file, written over by each new avatar.
		File file = new File(AppConfig.SDPATH + "cache/avatar.jpg");
		// Makes the cache folder when it is missing; if it cannot be made, opening the stream
		// throws and the catch below reports it.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// The camera, given no output uri, returns a small bitmap in the "data" extra, which
			// is written as a JPEG at quality 90.
			if (requestCode == AVATAR_CAMERA) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				// The gallery's image is copied byte for byte in 8192-byte chunks, without being
				// encoded again.
				try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException is caught as well, e.g. a NullPointerException from a missing
			// extra, so a bad result shows the failure toast.
			e.printStackTrace();
			toast(getString(R.string.user_failed));
			return;
		}
		// Reached only after try-with-resources has closed the fully written file; the reply
		// arrives as AVTAR_SUCCESS.
		new UpdateAvtarUtil(getActivity(), handler, ggid(), file).execute();
	}
}
