/*
 * Shows one of fifteen dialog variants. The integer type passed to every constructor picks the
 * variant. Constructors only store fields. onCreate then picks a layout for the type, and initUI
 * finds views in that layout, fills in title, content, button labels and icon, and attaches click
 * handlers. Most buttons report DIALOG_CONFIRM or DIALOG_CANCEL to the stored listener and then
 * dismiss. Each type reads only some fields, so the caller must use a constructor that supplies
 * what that type's handlers call. For example, types 3, 4, 6 and 15 invoke listener, type 10
 * invokes listenerTwo and type 12 invokes listenerTwo2. The loading type runs a self-reposting
 * animation tied to onStart and onStop. The attend-tip type fills its text later from a message
 * sent to myHandler.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.GiftListlAdapter;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.logic.AttendTipUtil;

import java.util.List;

public class ReaderDialog extends Dialog {

	/**
	 * Values for type: each selects a layout in onCreate and a setup branch in initUI.
	 */
	public static final int DIALOG_LOADING = 1;
	public static final int DIALOG_TEXT_ONE_BUTTON = 2;
	public static final int DIALOG_TEXT_TWO_BUTTON = 3;
	/** 带按钮内容提示给两个文字 */
	public static final int DIALOG_TEXT_TWO_TEXT_BUTTON = 4;
	public static final int DIALOG_LOADING_APK = 5;
	/** 选择拍照或相册 */
	public static final int DIALOG_CAMERA_GALLERY = 6;
	/** 古币与逗豆提示 */
	public static final int DIALOG_TITLE_CONTENT_TIP = 7;
	/** vip差异化 */
	public static final int DIALOG_VIP_TIP = 8;
	/**
	 * 礼品列表
	 */
	public static final int DIALOG_GIFT_LIST = 9;
	/**
	 * 带点击监听、只有一个按钮
	 */
	public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK = 10;
	/**
	 * 签到小帮助
	 */
	public static final int DIALOG_ATTEND_TIP = 11;

	public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT = 12;

	/** 取消录制 */
	public static final int DIALOG_CANCEL_RECORD = 13;

	/** 录制 */
	public static final int DIALOG_RECORD = 14;
	/**
	 * 带点击监听、只有一个按钮
	 */
	public static final int DIALOG_TEXT_ONE_BUTTON_LISTENER = 15;
	
	/**
	 * Codes sent to the listeners. Confirm comes from the main button and cancel from the second
	 * button. In type 6 these are the camera and gallery buttons, and in type 15 cancel comes from
	 * the close icon.
	 */
	public static final int DIALOG_CONFIRM = 10001;
	public static final int DIALOG_CANCEL = 10002;

	private OnDialogClickListener listener;
	private Handler handler;
	private int type;
	private Context context;
	private String content;
	private TextView content_tv;
	private OnDialogClickListenerTwo listenerTwo;// for
													// dialog_text_one_button_onclick
	private OnDialogClickListenerTwo2 listenerTwo2;
	/**
	 * Zero means the layout's own icon image is left in place.
	 */
	private int icon = 0;
	private String title;
	private String title1;
	private String bt1;
	private String bt2;
	/**
	 * Neither which nor download_pb is used by the dialog itself; both are handed back unchanged
	 * to listenerTwo or listenerTwo2 when confirm is pressed.
	 */
	private int which;
	/**
	 * In type 7, 1 selects fixed string resources for two sections; any other value shows title1
	 * and content in one section.
	 */
	private int tipType = 0;
	private ProgressBar download_pb;
	/**
	 * Given to GiftListlAdapter together with listener in type 9, so clicks inside the list reach
	 * the same listener.
	 */
	List<ActivityGift> giftList;
	private ProgressBar pb_attendance;
	private AttendTipUtil attendTipUtil;
	private RelativeLayoutForPlugin rfp;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * results from AttendTipUtil are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// content_tv and pb_attendance are assigned in the type 11 branch of initUI before the
			// request starts, so they exist when this message arrives. A null obj leaves the text
			// unchanged but still hides the progress bar.
			case AttendTipUtil.ATTEND_TIP_RESULT:
				if (msg.obj != null) {
					content_tv.setText(msg.obj + "");
				}
				pb_attendance.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives DIALOG_CONFIRM or DIALOG_CANCEL.
	 */
	public interface OnDialogClickListener {
		public void onDialogClick(int p);
	}
	
	/**
	 * Used by type 10; besides the code it receives the which and ProgressBar given to the
	 * constructor.
	 */
	public interface OnDialogClickListenerTwo {
		public void onDialogClick(int p, int which, ProgressBar pb);

	}

	/**
	 * Used by type 12; like the previous interface, plus the RelativeLayoutForPlugin given to the
	 * constructor.
	 */
	public interface OnDialogClickListenerTwo2 {
		public void onDialogClick2(int p, int which, ProgressBar pb, RelativeLayoutForPlugin rfp);
	}
	/**
	 * Only type is set; strings stay null and icon stays 0, which suits types whose branches read
	 * no fields, such as 5, 13 and 14.
	 */
	public ReaderDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.type = type;
	}

	/**
	 * For type 1, content is the text that the dots are appended to.
	 */
	public ReaderDialog(Context context, int theme, int type, String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
	}

	public ReaderDialog(Context context, int theme, int type, String title, String content,
			OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.content = content;
		this.title = title;

	}

	/**
	 * bt1 and bt2 label the confirm and cancel buttons of type 4.
	 */
	public ReaderDialog(Context context, int theme, int type, String title, String content, String bt1, String bt2,
			OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.bt1 = bt1;

		this.bt2 = bt2;
		this.listener = listener;

	}

	// 礼品
	public ReaderDialog(Context context, int theme, int type, String title, List<ActivityGift> giftList,
			OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.giftList = giftList;
		this.title = title;
		this.listener = listener;

	}

	/**
	 * The icon is applied by types 3 and 6 when non-zero.
	 */
	public ReaderDialog(Context context, int theme, int type, String title, int icon, String content,
			OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.content = content;
		this.title = title;
		this.icon = icon;

	}

	/**
	 * For type 10; bt1 labels the single button.
	 */
	public ReaderDialog(Context context, int theme, int type, 
			int icon, String title,
			String content, String bt1,
			OnDialogClickListenerTwo listener, int which,
			ProgressBar download_pb) {

		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.listenerTwo = listener;
		this.bt1 = bt1;
		this.icon = icon;
		this.which = which;
		this.download_pb = download_pb;

	}

	/**
	 * For type 12; rfp is passed through to listenerTwo2 on confirm.
	 */
	public ReaderDialog(Context context, int theme, int type, int icon, String title, String content, String bt1,
			OnDialogClickListenerTwo2 listener, int which, ProgressBar download_pb, RelativeLayoutForPlugin rfp) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.listenerTwo2 = listener;
		this.bt1 = bt1;

		this.icon = icon;

		this.which = which;
		this.download_pb = download_pb;
		this.rfp = rfp;

	}

	// 古币和逗豆差异化
	public ReaderDialog(Context context, int theme, int type, String title, int tipType) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.tipType = tipType;
		this.title = title;

	}

	/**
	 * For type 7 with tipType other than 1: title1 is the section heading and content is its text.
	 */
	public ReaderDialog(Context context, int theme, int type, String title, String title1, String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.title1 = title1;

	}
	
	public ReaderDialog(Context context, int theme, int type, String title,
			String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI's findViewById searches this
		// content view. Types 2, 10, 12 and 15 share one layout, and types 3 and 4 share another.
		// An unknown type sets no content view, and initUI then has no branch for it.
		switch (type) {
		case DIALOG_LOADING:
			setContentView(R.layout.dialog_content_waiting);
			break;
		case DIALOG_TEXT_ONE_BUTTON:
			setContentView(R.layout.dialog_content_one_button);
			break;
		case DIALOG_TEXT_TWO_BUTTON:
			setContentView(R.layout.dialog_content_two_button);
			break;
		case DIALOG_LOADING_APK:// 下载
			setContentView(R.layout.view_down_app_progress);
			break;
		case DIALOG_CAMERA_GALLERY:
			setContentView(R.layout.dialog_capture_pop);
			break;
		case DIALOG_TITLE_CONTENT_TIP:
			setContentView(R.layout.dialog_guli_tip);
			break;
		case DIALOG_VIP_TIP:
			setContentView(R.layout.dialog_vip_tip);
			break;
		case DIALOG_GIFT_LIST:
			setContentView(R.layout.dialog_gift_list);
			break;
		case DIALOG_TEXT_ONE_BUTTON_ONCLICK:
			setContentView(R.layout.dialog_content_one_button);
			break;
		case DIALOG_TEXT_TWO_TEXT_BUTTON:
			setContentView(R.layout.dialog_content_two_button);
			break;
		case DIALOG_ATTEND_TIP:
			setContentView(R.layout.dialog_attend_tip);
			break;
		case DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT:
			setContentView(R.layout.dialog_content_one_button);
			break;
		case DIALOG_CANCEL_RECORD:
			setContentView(R.layout.dialog_record_cancel);
			break;
		case DIALOG_RECORD:
			setContentView(R.layout.dialog_record);
			break;
		case DIALOG_TEXT_ONE_BUTTON_LISTENER:
			setContentView(R.layout.dialog_content_one_button);
			break;
		default:
			break;
		}
		initUI();
	}

	/**
	 * 获取签到弹出小帮助
	 */
	private void getAttendTip() {
		// The utility is given myHandler and reports back with an ATTEND_TIP_RESULT message.
		attendTipUtil = new AttendTipUtil(context, myHandler);
		attendTipUtil.execute();
	}

	/**
	 * Suffixes of zero to three dots, cycled by the loading runnable.
	 */
	private String[] dot = { "", ".", "..", "..." };
	/**
	 * Kept across stop and start, so the animation resumes at the next suffix rather than from
	 * zero.
	 */
	private int dotIndex = 0;
	/**
	 * Non-null only for type 1, so the checks in onStart and onStop make them do nothing for other
	 * types.
	 */
	private Runnable loading;

	@Override
	protected void onStart() {
		super.onStart();
		// handler is created in the same branch as loading, so it is non-null whenever loading is.
		if (loading != null) {
			handler.post(loading);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The runnable reposts itself every second, so it is removed here; without this it would
		// keep running after the dialog stops.
		if (loading != null) {
			handler.removeCallbacks(loading);
		}
	}

	/**
	 * Types 5, 13 and 14 have no case, so their layouts get no text or listeners here.
	 */
	private void initUI() {
		switch (type) {
		case DIALOG_LOADING:
			final TextView tv = (TextView) findViewById(R.id.tv_loading);
			// The first frame is posted when the dialog starts (onStart), and each run then reposts
			// itself after 1000 ms until the dialog stops (onStop).
			handler = new Handler();
			loading = new Runnable() {

				@Override
				public void run() {
					// Resetting before the array read keeps dotIndex within 0..3.
					if (dotIndex == 4) {
						dotIndex = 0;
					}
					// With content "Loading" the text goes "Loading", "Loading.", "Loading..",
					// "Loading...", then back to "Loading".
					tv.setText(content  + dot[dotIndex]);
					dotIndex++;
					handler.postDelayed(this, 1000);
				}
			};
			break;

		// Both controls only dismiss, so this type needs no listener.
		case DIALOG_TEXT_ONE_BUTTON:
			TextView content_tv2 = (TextView) findViewById(R.id.tv_dialog2_content);
			content_tv2.setText(content);
			((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
			Button submitBt = (Button) findViewById(R.id.bt_dialog2_submit);
			submitBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			// A touch outside closes the dialog without notifying any listener.
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;

		// Same layout as type 2, but listener is required. Unlike type 2, the close icon reports
		// DIALOG_CANCEL.
		case DIALOG_TEXT_ONE_BUTTON_LISTENER:
			TextView content1_tv = (TextView) findViewById(R.id.tv_dialog2_content);
			content1_tv.setText(content);
			((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
			Button submitBt15 = (Button) findViewById(R.id.bt_dialog2_submit);
			submitBt15.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is called before dismiss, while the dialog is still showing.
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();

				}
			});
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit15 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit15.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
					dismiss();

				}
			});
			break;

		// The two buttons notify listener, but the close icon only dismisses, so the caller then
		// receives neither code.
		case DIALOG_TEXT_TWO_BUTTON:
			((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
			((TextView) findViewById(R.id.tv_dialog3_content)).setText(content);
			Button submitBt1 = (Button) findViewById(R.id.bt_dialog3_confirm);
			submitBt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();
				}
			});
			Button cancelBt = (Button) findViewById(R.id.bt_dialog3_canel);
			cancelBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
					dismiss();
				}
			});
			if (icon != 0) {
				ImageView icon_iv = (ImageView) findViewById(R.id.dialog_icon);
				icon_iv.setImageResource(icon);
			}
			ImageView dialog_exit1 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		// Like type 3, but bt1 and bt2 replace the button labels, and no icon is applied.
		case DIALOG_TEXT_TWO_TEXT_BUTTON:
			((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
			((TextView) findViewById(R.id.tv_dialog3_content)).setText(content);
			Button submitBt2 = (Button) findViewById(R.id.bt_dialog3_confirm);
			submitBt2.setText(bt1);
			submitBt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();
				}
			});
			Button cancelBt2 = (Button) findViewById(R.id.bt_dialog3_canel);
			cancelBt2.setText(bt2);
			cancelBt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
					dismiss();
				}
			});
			ImageView dialog_exit2 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		// Neither choice button dismisses the dialog. Closing is left to the listener or to the
		// close icon.
		case DIALOG_CAMERA_GALLERY:
			((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
			Button camera = (Button) findViewById(R.id.camera);
			Button garrely = (Button) findViewById(R.id.garrely);
			camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CONFIRM);
				}
			});
			garrely.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
				}
			});
			if (icon != 0) {
				ImageView icon_iv = (ImageView) findViewById(R.id.dialog_icon);
				icon_iv.setImageResource(icon);
			}
			ImageView dialog_exit3 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		case DIALOG_TITLE_CONTENT_TIP:
			// With tipType 1, the doudou_lo section is made visible and both sections get fixed
			// resource strings. title1 and content are ignored.
			if (tipType == 1) {
				((LinearLayout) findViewById(R.id.doudou_lo)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.dialog_content_title1))
						.setText(context.getResources().getString(R.string.dialog_doudou_tv_tip));
				((TextView) findViewById(R.id.dialog_content1))
						.setText(context.getResources().getString(R.string.dialog_doudou_tv_content));
				((TextView) findViewById(R.id.dialog_content_title))
						.setText(context.getResources().getString(R.string.dialog_guli_tv_tip));
				((TextView) findViewById(R.id.dialog_content))
						.setText(context.getResources().getString(R.string.dialog_guli_tv_content));
				((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);

			} else {
				((TextView) findViewById(R.id.dialog_content_title)).setText(title1);
				((TextView) findViewById(R.id.dialog_content)).setText(content);
				((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
			}
			ImageView dialog_exit4 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		// Only the title is set; the remaining text comes from the layout.
		case DIALOG_VIP_TIP:
			((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
			ImageView dialog_exit6 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		// The close icon only dismisses. Selections go through the adapter, which holds listener.
		case DIALOG_GIFT_LIST:
			((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
			ListView lv_gift_List = (ListView) findViewById(R.id.lv_gift_List);
			GiftListlAdapter adapter = new GiftListlAdapter(context, giftList, listener);
			lv_gift_List.setAdapter(adapter);
			ImageView dialog_exit8 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			break;
		// Confirm calls listenerTwo with which and download_pb, then dismisses. The close icon and
		// an outside touch close the dialog without calling it.
		case DIALOG_TEXT_ONE_BUTTON_ONCLICK:
			TextView content_tv10 = (TextView) findViewById(R.id.tv_dialog2_content);
			content_tv10.setText(content);
			((TextView) findViewById(R.id.tv_dialog2_content)).setGravity(Gravity.LEFT);
			((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
			if (icon != 0) {
				ImageView icon_iv = (ImageView) findViewById(R.id.dialog_icon);
				icon_iv.setImageResource(icon);
			}
			Button submitBt10 = (Button) findViewById(R.id.bt_dialog2_submit);
			submitBt10.setText(bt1);
			submitBt10.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listenerTwo.onDialogClick(DIALOG_CONFIRM, which, download_pb);
					dismiss();

				}
			});
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit10 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit10.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		// content_tv is kept in a field because myHandler writes the fetched text into it later.
		case DIALOG_ATTEND_TIP:// 签到小帮助
			content_tv = (TextView) findViewById(R.id.dialog_content);
			content_tv.setGravity(Gravity.LEFT);// 文本显示
			((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit11 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit11.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			// The bar stays visible until myHandler receives the result.
			pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
			pb_attendance.setVisibility(View.VISIBLE);
			// Called last, so every view the handler touches has already been looked up.
			getAttendTip();
			break;
		// Same as type 10, except the confirm callback goes to listenerTwo2 and also carries rfp.
		case DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT:
			TextView content_tv12 = (TextView) findViewById(R.id.tv_dialog2_content);
			content_tv12.setText(content);
			((TextView) findViewById(R.id.tv_dialog2_content)).setGravity(Gravity.LEFT);
			((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
			if (icon != 0) {
				ImageView icon_iv = (ImageView) findViewById(R.id.dialog_icon);
				icon_iv.setImageResource(icon);
			}
			Button submitBt12 = (Button) findViewById(R.id.bt_dialog2_submit);
			submitBt12.setText(bt1);
			submitBt12.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listenerTwo2.onDialogClick2(DIALOG_CONFIRM, which, download_pb, rfp);
					dismiss();

				}
			});
			setCanceledOnTouchOutside(true);

			ImageView dialog_exit12 = (ImageView) findViewById(R.id.dialog_exit);
			dialog_exit12.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			break;
		}
	}
}
