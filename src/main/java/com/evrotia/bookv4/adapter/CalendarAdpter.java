/*
 * Backs a month grid of attendance days. Each position is either a blank leading cell or one
 * AttendanceCalendar day, drawn with its sign state, a gift marker and, where allowed, a tap
 * handler that reports to the activity's listener. The constructor pads the list with invisible
 * entries so the first day lands under its weekday column, and it stores today's day number.
 * getView compares each cell's day with that number to choose today, past or future styling, and
 * passes the listener an index corrected for the padding.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.ui.UserAttendanceActivity;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdpter extends BaseAdapter {

	private Context context;
	private List<AttendanceCalendar> list;
	private UserAttendanceActivity.CalendarOnClickListener listener;
	/**
	 * The number of blank cells before day 1, which is also the offset subtracted from a position
	 * to get the index in attendanceCalendars.
	 */
	private int weekDayStart;
	/**
	 * Day of month of the current date, compared against each visible cell's day.
	 */
	private int today;

	public CalendarAdpter(Context context, AttendanceInfo data, UserAttendanceActivity.CalendarOnClickListener listener) {
		this.context = context;
		this.listener = listener;
		list = new ArrayList<AttendanceCalendar>();
		// The first entry's weekday, parsed as an integer, sets the padding; an empty
		// attendanceCalendars list or a non-numeric value throws here. A weekday of "3" adds three
		// blank cells, so day 1 sits at position 3.
		weekDayStart = Integer.parseInt(data.attendanceCalendars.get(0).weekday);
		// Takes the text from index 8 onward, which is the two-digit day for a value shaped
		// yyyy-MM-dd.
		today = Integer.parseInt(data.month.substring(8));
		// pad the first week with invisible cells up to the first weekday of the month
		for (int i = 0; i < weekDayStart; i++) {
			AttendanceCalendar calendar = new AttendanceCalendar();
			calendar.visiable = false;
			list.add(calendar);
		}
		list.addAll(data.attendanceCalendars);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHold viewHold;
		// Rows are recycled: a new row has its widgets looked up once and stored as the tag, and a
		// reused row reads them back from the tag.
		if (conversView == null) {
			viewHold = new ViewHold();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
			viewHold.dateTv = (TextView) conversView.findViewById(R.id.tv_attendance_date);
			viewHold.statusBt = (TextView) conversView.findViewById(R.id.bt_attendance_status);
			viewHold.content = (RelativeLayout) conversView.findViewById(R.id.content);
			viewHold.giftTip = (ImageView) conversView.findViewById(R.id.registation_gif_tip);
			conversView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) conversView.getTag();
		}
		if (list.get(position).visiable) {
			// The same index-8 cut as for today, so every day's date string needs the same shape.
			int currentDay = Integer.parseInt(list.get(position).date.substring(8));
			viewHold.dateTv.setText("" + currentDay);
			if (currentDay == today) {
				viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._ed5664));
				viewHold.statusBt.setTextColor(context.getResources().getColor(R.color._ed5664));
				// is_sign must be non-null on visible entries because equals is called on it; only
				// "0" takes the tappable branch.
				if (list.get(position).is_sign.equals("0")) {
					viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
					viewHold.statusBt.setText(R.string.attendance);
					viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
					// A recycled row may still hold a listener from an earlier binding, so
					// setEnabled decides whether a tap reaches it, because a disabled view does
					// not perform clicks.
					viewHold.content.setEnabled(true);
					viewHold.content.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// position minus weekDayStart is the day's index in
							// attendanceCalendars: with three blank cells, position 5 reports 2.
							listener.onCalendarClick(position - weekDayStart,list.get(position).date);
						}
					});
				} else {
					viewHold.dateTv.setBackgroundResource(R.drawable.registation_alread_bg);
					viewHold.statusBt.setText(context.getResources().getString(R.string.al_attendance));
					viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
					viewHold.content.setEnabled(false);
				}
			} else {
				if (list.get(position).is_sign.equals("0")) {
					viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
					// An unsigned past day shows the retroactive text and can be tapped; an
					// unsigned future day is shown blank and disabled.
					if (currentDay < today) {
						viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._a3afb8));
						viewHold.statusBt.setText(R.string.retroactive);
						viewHold.statusBt.setTextColor(context.getResources().getColor(R.color._a3afb8));
						viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
						viewHold.content.setEnabled(true);
						viewHold.content.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								listener.onCalendarClick(position - weekDayStart,list.get(position).date);
							}
						});
					} else {
						viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._a3afb8));
						viewHold.content.setEnabled(false);
						viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
						viewHold.statusBt.setText("");
						viewHold.content.setBackgroundResource(R.color.full_transparent);
					}
				} else {
					viewHold.dateTv.setBackgroundResource(R.drawable.registation_alread_bg);
					viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._ed5664));
					viewHold.content.setEnabled(false);
					viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
					viewHold.statusBt.setText(context.getResources().getString(R.string.al_attendance));
					viewHold.statusBt.setTextColor(context.getResources().getColor(R.color._ed5664));
					viewHold.content.setBackgroundResource(R.color.full_transparent);
				}
			}
			// An is_gift of "1" shows the marker. Any other value hides it, which also clears a
			// marker left on a recycled row.
			if (list.get(position).is_gift.equals("1")) {
				viewHold.giftTip.setVisibility(View.VISIBLE);
			} else {
				viewHold.giftTip.setVisibility(View.GONE);
			}
		} else {
			// Placeholder cell: no date, status or gift marker is shown, and it takes no tap.
			viewHold.giftTip.setVisibility(View.GONE);
			viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
			viewHold.dateTv.setText("");
			viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
			viewHold.statusBt.setText("");
			viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
			viewHold.content.setBackgroundResource(R.color.full_transparent);
			viewHold.content.setEnabled(false);
		}

		return conversView;
	}

	/**
	 * Holds the four widgets of one row, so a recycled row skips the findViewById lookups.
	 */
	private class ViewHold {
		TextView dateTv;
		TextView statusBt;
		RelativeLayout content;
		ImageView giftTip;
	}
}
