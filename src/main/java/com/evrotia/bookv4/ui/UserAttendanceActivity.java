/*
 * On create it requests this month's attendance, the doll list and the ads; every reply comes back
 * to one handler that dispatches by message kind. Tapping a calendar day stores its index in
 * signIndex and asks AttendUtil to sign that date. signed() then marks that entry and requests the
 * calendar and dolls again. Tapping the gift label fetches gifts, removes those this ggid already
 * claimed and shows the rest. Picking a gift stores it in claiming, so the success message can
 * save it and name it.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.CalendarAdpter;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.ActivityGiftListUtil;
import com.evrotia.bookv4.logic.ActivityGiftObtainUtil;
import com.evrotia.bookv4.logic.ActivityGiftUtil;
import com.evrotia.bookv4.logic.AdviceUtil;
import com.evrotia.bookv4.logic.AttendUtil;
import com.evrotia.bookv4.logic.AttendanceInfoUtil;
import com.evrotia.bookv4.logic.UserDollUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 签到（由用户中心打开，用缓存里的 ggid）：本月日历（AttendanceInfoUtil、CalendarAdpter），点今天签到、点漏签的
 * 日子补签（AttendUtil）；得到的玩偶（UserDollUtil）；签到说明（ReaderDialog 类型 11）；礼包（ReaderDialog 类型 9，
 * ActivityGiftListUtil，领取用 ActivityGiftObtainUtil，领到的记在 ActivityGiftUtil，不再列出）；活动广告（AdviceUtil），
 * 点开它的网页。
 */
public class UserAttendanceActivity extends Activity {

	/** CalendarAdpter 报告点中的日子：index 是它在 attendanceCalendars 里的位置，date 是 yyyy-MM-dd。 */
	public interface CalendarOnClickListener {
		void onCalendarClick(int index, String date);
	}

	private TextView bannerTv, monthTv;
	private GridView calendarGv;
	private LinearLayout adviceLl;
	private DollAdapter dollAdapter;
	private FinalBitmap fb;
	private String ggid;
	/**
	 * The month as yyyy-MM; sent on the first request and sent again after a successful sign-in.
	 */
	private String month;
	/**
	 * The last calendar shown; signed() edits one of its entries in place.
	 */
	private AttendanceInfo info;
	private CalendarAdpter calendarAdapter;
	/**
	 * Set on each tap before the request, and read when the reply arrives. For example, a tap on
	 * index 12 followed by success marks attendanceCalendars entry 12.
	 */
	private int signIndex;
	/**
	 * The filtered list shown in the gift dialog; the dialog's positions index into it.
	 */
	private List<ActivityGift> gifts;
	/**
	 * The gift last picked; the success message saves it and shows its title.
	 */
	private ActivityGift claiming;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AttendanceInfoUtil.USER_ATTENDANCE:
				if (msg.obj != null) {
					// A null payload is ignored, so the calendar already shown stays.
					showCalendar((AttendanceInfo) msg.obj);
				}
				break;
			case AttendUtil.USER_ATTEND:
				// Unlike the other cases, a null result is passed on, and signed() shows a failure
				// toast for it.
				signed((Result) msg.obj);
				break;
			case UserDollUtil.GET_DOLL:
				if (msg.obj != null) {
					// The whole list is replaced, then the grid is redrawn.
					dollAdapter.dolls = (List<Doll>) msg.obj;
					dollAdapter.notifyDataSetChanged();
				}
				break;
			case AdviceUtil.GET_ADVICE_LIST:
				if (msg.obj != null) {
					showAdvices((List<Advice>) msg.obj);
				}
				break;
			case ActivityGiftListUtil.GET_ACTIVITY_LIST:
				if (msg.obj != null) {
					showGifts((List<ActivityGift>) msg.obj);
				}
				break;
			case ActivityGiftObtainUtil.OBTAIN_ACTIVITY_GIFT_FAILED:
				// arg1 1：已经领过；0：还不能领
				toast(getString(msg.arg1 == 1 ? R.string.attend_gift_had : R.string.attend_gift_not_ready));
				break;
			case ActivityGiftObtainUtil.OBTAIN_ACTIVITY_GIFT_SUCCESS:
				// Only a true value saves and announces the gift; false shows nothing.
				if ((Boolean) msg.obj) {
					// Recorded under this ggid, so the next showGifts leaves this gift out.
					ActivityGiftUtil.saveOntainActivityList(claiming, ggid);
					toast(getString(R.string.attend_gift_obtained, claiming.title));
				}
				break;
			default:
				break;
			}
		}
	};

	private CalendarOnClickListener calendarListener = new CalendarOnClickListener() {
		@Override
		public void onCalendarClick(int index, String date) {
			// Stored before the request, so the reply can find the entry that was tapped.
			signIndex = index;
			new AttendUtil(UserAttendanceActivity.this, handler).execute(date);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_attendance);
		// The cached ggid is used for the gift list, for claims and for the local record of
		// claimed gifts.
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		bannerTv = (TextView) findViewById(R.id.tv_attend_banner);
		monthTv = (TextView) findViewById(R.id.tv_attend_month);
		calendarGv = (GridView) findViewById(R.id.gv_attend_calendar);
		adviceLl = (LinearLayout) findViewById(R.id.ll_attend_advice);
		LinearLayout weekdays = (LinearLayout) findViewById(R.id.ll_attend_weekdays);
		// One equal-width cell per weekday name: a width of 0 with weight 1 shares the row evenly.
		for (String day : getResources().getStringArray(R.array.attend_weekdays)) {
			TextView tv = new TextView(this);
			tv.setText(day);
			tv.setGravity(Gravity.CENTER);
			weekdays.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		dollAdapter = new DollAdapter();
		((GridView) findViewById(R.id.gv_attend_doll)).setAdapter(dollAdapter);
		fb = FinalBitmap.create(this);
		// Loading and failure images for both the doll and the ad images, which share fb.
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);

		findViewById(R.id.tv_attend_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ReaderDialog(UserAttendanceActivity.this, R.style.readerDialog, ReaderDialog.DIALOG_ATTEND_TIP,
						getString(R.string.attend_tip_title), "").show();
			}
		});
		findViewById(R.id.tv_attend_gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActivityGiftListUtil(UserAttendanceActivity.this, handler).execute(ggid);
			}
		});

		month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// The third argument is false here and true in signed(), after a sign-in.
		new AttendanceInfoUtil(this, handler, false).execute(month);
		new UserDollUtil(this, handler, false).execute();
		new AdviceUtil(this, handler).execute();
	}

	private void showCalendar(AttendanceInfo data) {
		info = data;
		bannerTv.setText(data.banner);
		// Takes the four-digit year and the two-digit month, so data.month must have at least
		// seven characters in yyyy-MM form.
		monthTv.setText(getString(R.string.attend_month, data.month.substring(0, 4), data.month.substring(5, 7)));
		// A new adapter is made for each delivery, so the grid always reflects the latest data.
		calendarAdapter = new CalendarAdpter(this, data, calendarListener);
		calendarGv.setAdapter(calendarAdapter);
	}

	/** 签到成功就把那天标成已签，再重取本月日历（也更新缓存）和玩偶（玩偶随签到的天数而得）；不成功说出原因。 */
	private void signed(Result result) {
		if (result == null) {
			toast(getString(R.string.attend_failed));
		} else if (!result.Success) {
			toast(result.ErrorMsg);
		} else {
			// Marked locally so the day shows as signed at once, before the new calendar arrives.
			info.attendanceCalendars.get(signIndex).is_sign = "1";
			calendarAdapter.notifyDataSetChanged();
			// On success the server's Content text is shown as the toast.
			toast(result.Content);
			new AttendanceInfoUtil(this, handler, true).execute(month);
			new UserDollUtil(this, handler, true).execute();
		}
	}

	private void showGifts(List<ActivityGift> list) {
		gifts = list;
		// If nothing is recorded (null), the loop condition fails at once and the full list is
		// shown.
		List<ActivityGift> had = ActivityGiftUtil.getHaveOntainActivityList(ggid);
		// Each gift is compared by id with every claimed one. Removing through the iterator avoids
		// ConcurrentModificationException while the list is being walked.
		for (Iterator<ActivityGift> it = gifts.iterator(); had != null && it.hasNext();) {
			String id = it.next().id;
			for (ActivityGift gift : had) {
				if (gift.id.equals(id)) {
					it.remove();
					break;
				}
			}
		}
		new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_GIFT_LIST, getString(R.string.attend_gift_title),
				gifts, new ReaderDialog.OnDialogClickListener() {
					@Override
					public void onDialogClick(int p) {
						// p is a position in the filtered list, not in the server's original list.
						claiming = gifts.get(p);
						new ActivityGiftObtainUtil(UserAttendanceActivity.this, handler, ggid, claiming.id).execute();
					}
				}).show();
	}

	private void showAdvices(List<Advice> advices) {
		// Cleared first, so a repeated delivery does not add the rows twice.
		adviceLl.removeAllViews();
		for (final Advice advice : advices) {
			View row = LayoutInflater.from(this).inflate(R.layout.item_attend_advice, adviceLl, false);
			((TextView) row.findViewById(R.id.tv_advice_title)).setText(advice.title);
			((TextView) row.findViewById(R.id.tv_advice_content)).setText(advice.content);
			fb.display((ImageView) row.findViewById(R.id.iv_advice_img), advice.imgurl);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserAttendanceActivity.this, WebActivity.class);
					// The pageid, url and title extras are handed to WebActivity.
					intent.putExtra("pageid", WebViewPage.ADVICE);
					intent.putExtra("url", advice.url);
					intent.putExtra("title", advice.title);
					startActivity(intent);
					// Called right after startActivity, so it sets the animation for that
					// transition.
					overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
			});
			adviceLl.addView(row);
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 玩偶：图片在上，名字在下。 */
	private class DollAdapter extends BaseAdapter {
		/**
		 * Starts empty, so the grid shows nothing until the handler replaces the list.
		 */
		List<Doll> dolls = new ArrayList<Doll>();

		@Override
		public int getCount() {
			return dolls.size();
		}

		@Override
		public Object getItem(int position) {
			return dolls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; both name and image are set on every call, so old values
			// never remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(UserAttendanceActivity.this).inflate(R.layout.item_attend_doll, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_doll_name)).setText(dolls.get(position).name);
			fb.display((ImageView) convertView.findViewById(R.id.iv_doll_img), dolls.get(position).img);
			return convertView;
		}
	}
}
