/*
 * Shows a book chapter by chapter and page by page. onCreate asks BookHistoryUtil for the saved
 * place, then the handler loads the chapter list through BookMenuNewUtil and opens the saved
 * chapter. openChapter starts a ContentTask, and showContent splits the returned text into
 * pageStarts with layoutLines and draws the current page into a bitmap for PageWidget. Taps in
 * onTouch move between pages and chapters. content also marks a chapter as readable: touches,
 * bookmarks and saving the place in onPause do nothing while it is null. The settings lists save
 * their indexes to preferences and redraw through applyBg.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookLabelAdapter;
import com.evrotia.bookv4.adapter.BookMenuAdapter;
import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.adapter.ReadSetingHabitAdapter;
import com.evrotia.bookv4.adapter.ReadSetingSpecialEAdapter;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.been.ReadSettingHabit;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookMenuNewUtil;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.logic.ReadRecordUtil;
import com.evrotia.bookv4.widget.BookReadPreview;
import com.evrotia.bookv4.widget.PageWidget;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 阅读页, opened with the extra "bookInfo". The chapter list and text come from BookMenuUtil; the
 * text is laid out into page bitmaps that PageWidget turns. The place is kept by BookHistoryUtil
 * (and sent by ReadRecordUtil), so the book reopens there. A VIP chapter not bought is refused by
 * the server and offered through BooVipOrderUtil.
 */
public class BookReadActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {
	/** 背景: page and text colours of ReadSetingBgAdapter's four swatches. */
	private static final int[] BG_COLORS = { 0xffffffff, 0xfff3e5c0, 0xffcfe8cf, 0xff3c3c3c };
	/**
	 * Indexed by bgIndex together with BG_COLORS, so the two arrays must keep the same length and
	 * order.
	 */
	private static final int[] TEXT_COLORS = { 0xff161616, 0xff161616, 0xff161616, 0xffb4b4b4 };

	private BookInfo bookInfo;
	private String ggid;
	/**
	 * Saved place from BookHistoryUtil; when it is null the book opens at the first chapter,
	 * offset 0.
	 */
	private BookHistory history;
	private List<BookMenu> menus;
	/**
	 * Index into menus of the chapter shown or loading; a ContentTask that finishes for any other
	 * index is dropped.
	 */
	private int menuIndex;
	/** The chapter's text; null while it loads or is locked. */
	private String content;
	/** Where each page of the chapter begins in content. */
	private final List<Integer> pageStarts = new ArrayList<Integer>();
	/**
	 * Index into pageStarts of the page on screen.
	 */
	private int pageIndex;
	/**
	 * Character offset the chapter being loaded should open at; showContent picks the last page
	 * that starts at or before it.
	 */
	private int openAt;
	private PageWidget pageWidget;
	private Bitmap curBitmap;
	/**
	 * Page size in pixels, fixed when the first readable chapter is shown; lineCount is how many
	 * lines of lineHeight fit between the top and bottom margins.
	 */
	private int width, height, margin, lineCount;
	private float lineHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Positions chosen in the three settings lists; bgIndex indexes both colour arrays,
	 * effectIndex is read by turnTo and habitIndex by onTouch.
	 */
	private int bgIndex, effectIndex, habitIndex;

	private TextView titleTv, percentTv, vipInfoTv;
	private FrameLayout pageFl;
	private View vipLo, settingLo;
	private ListView menuLv, labelLv, effectLv, habitLv;
	private GridView bgGv;
	private BookReadPreview preview;
	private List<BookLabel> labels;
	private final List<ReadSettingBg> bgs = new ArrayList<ReadSettingBg>();
	private final List<ReadSettingBg> effects = new ArrayList<ReadSettingBg>();
	private final List<ReadSettingHabit> habits = new ArrayList<ReadSettingHabit>();

	/**
	 * Receives the background results in the order onCreate starts them: the history, then the
	 * chapter list, then VIP info or purchase results and label deletions.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The chapter list is requested only after the history arrives, so the list case
			// always sees the final history value, null or not.
			case BookHistoryUtil.HISTORY_GET_BOOKID:
				history = (BookHistory) msg.obj;
				new BookMenuNewUtil(BookReadActivity.this, bookInfo.BookId, handler, false).execute();
				break;
			case BookMenuNewUtil.GET_NEW_MENU:
				menus = (List<BookMenu>) msg.obj;
				if (menus == null || menus.isEmpty()) {
					Toast.makeText(BookReadActivity.this, R.string.read_load_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// 从上次阅读的地方继续
				int index = 0, at = 0;
				// There is no break, so if several chapters share the saved MenuId the last one
				// wins. Example: menu_id 57 at position 3 with buf_begin 1200 opens chapter 3 at
				// the page holding offset 1200.
				for (int i = 0; history != null && i < menus.size(); i++) {
					if (menus.get(i).MenuId == history.menu_id) {
						index = i;
						at = history.buf_begin;
					}
				}
				openChapter(index, at);
				break;
			case 1003:// BooVipOrderUtil "vipinfo"
			case 1004:// BooVipOrderUtil "order"
				// Both codes share this case. Anything that is not a Result is the VIP info list
				// and is shown as text; that includes a null on 1003, which shows the load-failed
				// text. A Result, or a null on 1004, is a purchase outcome.
				if (!(msg.obj instanceof Result) && (msg.obj != null || msg.what == 1003)) {
					List<BooOrderInfo> infos = (List<BooOrderInfo>) msg.obj;
					vipInfoTv.setText(infos == null || infos.isEmpty() ? getString(R.string.read_load_failed) : infos.get(0).data);
					break;
				}
				Result result = (Result) msg.obj;
				// A successful purchase marks the chapter as bought locally and reloads it from
				// its start.
				if (result != null && result.Success) {
					menus.get(menuIndex).HasOrder = true;
					openChapter(menuIndex, 0);
				} else {
					vipInfoTv.setText(R.string.read_buy_failed);
				}
				break;
			case BookLabelAdapter.REFRESH:
				// BookLabelAdapter sends the deleted row's position in arg1. The same position is
				// removed from labels, the list that adapter was given.
				labels.remove(msg.arg1);
				((BaseAdapter) labelLv.getAdapter()).notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_read);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		titleTv = (TextView) findViewById(R.id.tv_read_title);
		percentTv = (TextView) findViewById(R.id.tv_read_percent);
		vipInfoTv = (TextView) findViewById(R.id.tv_read_vip_info);
		pageFl = (FrameLayout) findViewById(R.id.fl_read_page);
		vipLo = findViewById(R.id.ll_read_vip);
		settingLo = findViewById(R.id.ll_read_setting);
		menuLv = (ListView) findViewById(R.id.lv_read_menu);
		labelLv = (ListView) findViewById(R.id.lv_read_label);
		bgGv = (GridView) findViewById(R.id.gv_read_bg);
		effectLv = (ListView) findViewById(R.id.lv_read_effect);
		habitLv = (ListView) findViewById(R.id.lv_read_habit);
		int[] clickable = { R.id.tv_read_menu, R.id.tv_read_label, R.id.tv_read_add_label, R.id.tv_read_setting,
				R.id.bt_read_vip_buy, R.id.tv_read_vip_tip, R.id.tv_read_guli_tip };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		AdapterView<?>[] lists = { menuLv, labelLv, bgGv, effectLv, habitLv };
		for (AdapterView<?> list : lists) {
			list.setOnItemClickListener(this);
		}

		// Text size plus line spacing gives lineHeight, which later sets lineCount with the page
		// height; both must be set before any chapter is laid out.
		paint.setTextSize(getResources().getDimension(R.dimen.read_text));
		lineHeight = paint.getTextSize() + getResources().getDimension(R.dimen.read_line_space);
		margin = (int) getResources().getDimension(R.dimen.dp_16);
		// Must run after paint is sized, because the preview copies its font size.
		initSetting();

		// Starts the load chain; the rest of the loading continues from the handler.
		new BookHistoryUtil(handler).execute(BookHistoryUtil.HISTORY_GET_BOOKID, bookInfo.BookId);
	}

	/** 阅读设置: background, page-turn effect and tap habit, kept in the preferences "read_setting". */
	private void initSetting() {
		// A missing preference defaults to index 0.
		bgIndex = SharePreferenceUtils.getInt(this, "read_setting", "bg", 0);
		effectIndex = SharePreferenceUtils.getInt(this, "read_setting", "effect", 0);
		habitIndex = SharePreferenceUtils.getInt(this, "read_setting", "habit", 0);
		// One entry per colour, so a position in bgGv is the same index into BG_COLORS and
		// TEXT_COLORS.
		for (int i = 0; i < BG_COLORS.length; i++) {
			bgs.add(new ReadSettingBg());
		}
		// Position 0 is the effect turnTo animates; any other position swaps the page with no
		// animation.
		int[] effectNames = { R.string.read_effect_cover, R.string.read_effect_none };
		for (int name : effectNames) {
			ReadSettingBg effect = new ReadSettingBg();
			effect.bg = name;
			effects.add(effect);
		}
		// In onTouch, position 1 makes every tap turn forward; position 0 splits the page into a
		// back half and a forward half.
		int[] habitNames = { R.string.read_habit_both, R.string.read_habit_one };
		for (int name : habitNames) {
			ReadSettingHabit habit = new ReadSettingHabit();
			habit.setHabit(getString(name));
			habits.add(habit);
		}
		// Selection flags must be set before the adapters are built so the saved choices show as
		// selected.
		select();
		bgGv.setAdapter(new ReadSetingBgAdapter(this, bgs));
		effectLv.setAdapter(new ReadSetingSpecialEAdapter(this, effects));
		habitLv.setAdapter(new ReadSetingHabitAdapter(this, habits));
		// The preview strip is screen-wide and 80 dp high (density times 80), drawn with the
		// page's font size and line spacing.
		preview = new BookReadPreview(this, getResources().getDisplayMetrics().widthPixels,
				(int) (80 * getResources().getDisplayMetrics().density));
		preview.setM_fontSize((int) paint.getTextSize());
		preview.setM_fontpadding((int) getResources().getDimension(R.dimen.read_line_space));
		((FrameLayout) findViewById(R.id.fl_read_preview)).addView(preview);
		applyBg();
	}

	/**
	 * Marks only the saved position in each list; an index beyond a list's size leaves nothing
	 * marked.
	 */
	private void select() {
		for (int i = 0; i < bgs.size(); i++) {
			bgs.get(i).isSelect = i == bgIndex;
		}
		for (int i = 0; i < effects.size(); i++) {
			effects.get(i).isSelect = i == effectIndex;
		}
		for (int i = 0; i < habits.size(); i++) {
			habits.get(i).setSelect(i == habitIndex);
		}
	}

	/**
	 * Recolours the preview. When a chapter is shown, it also redraws the current page with no
	 * animation. content != null implies pageWidget exists, because both are set together in
	 * showContent.
	 */
	private void applyBg() {
		preview.setM_backColor(BG_COLORS[bgIndex]);
		preview.setM_textColor(TEXT_COLORS[bgIndex]);
		preview.invalidate();
		if (content != null) {
			curBitmap = drawPage(pageIndex);
			pageWidget.setBitmaps(curBitmap, null);
			pageWidget.invalidate();
		}
	}

	/** Opens chapter index at the page holding offset at (Integer.MAX_VALUE: its last page). */
	private void openChapter(int index, int at) {
		// Clearing content blocks touches, bookmarks and saving until the new text arrives;
		// menuIndex tells ContentTask whether its result is still wanted.
		menuIndex = index;
		openAt = at;
		content = null;
		vipLo.setVisibility(View.GONE);
		titleTv.setText(menus.get(index).MenuName);
		percentTv.setText("");
		new ContentTask().execute(index);
	}

	/** 章节内容: getNetMenuCon keeps the text in SDPATH/bookcon/&lt;bookid&gt;/&lt;menuid&gt;.t. */
	private class ContentTask extends CommonAsyncTask<Integer, Void, Result> {
		/**
		 * The chapter this task loads; onPostExecute compares it with menuIndex, so a result for a
		 * chapter the reader has already left is ignored.
		 */
		private int index;

		@Override
		protected Result doInBackground(Integer... params) {
			index = params[0];
			int menuid = menus.get(index).MenuId;
			AppContext app = AppContext.getInstance();
			Result result = new BookMenuUtil().getNetMenuCon(false, app.getAndroidIMEI(),
					app.getPackageInfo().versionCode, bookInfo.BookId, menuid,
					AppContext.isNetworkConnected(BookReadActivity.this), app.GetAndroidId(0), app.GetPlatformId(), ggid,
					"0", "0");
			// A success with no Content means the text was kept in the chapter file, so it is read
			// back from there.
			if (result != null && result.Success && result.Content == null) {
				result.Content = FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/" + bookInfo.BookId + "/" + menuid + ".t");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (index == menuIndex) {
				showContent(result);
			}
		}
	}

	private void showContent(Result result) {
		BookMenu menu = menus.get(menuIndex);
		if (result != null && result.Success) {
			// The page view is built once, for the first readable chapter; if the frame still
			// measures 0 the screen size is used instead.
			if (pageWidget == null) {
				width = pageFl.getWidth() > 0 ? pageFl.getWidth() : getResources().getDisplayMetrics().widthPixels;
				height = pageFl.getHeight() > 0 ? pageFl.getHeight() : getResources().getDisplayMetrics().heightPixels;
				// Example: height 1280, margin 32 and lineHeight 48 give (1280 − 64) / 48 = 25.3,
				// so 25 lines; a tiny frame still gets 1 line.
				lineCount = Math.max(1, (int) ((height - 2 * margin) / lineHeight));
				pageWidget = new PageWidget(this, width, height);
				pageWidget.setOnTouchListener(this);
				pageFl.addView(pageWidget);
			}
			// A null text becomes empty so the loop below still records one page at offset 0.
			content = result.Content == null ? "" : result.Content;
			pageStarts.clear();
			int start = 0;
			// do/while, so even an empty chapter gets one page start. Each pass measures a page
			// without drawing (null canvas) and returns where the next one begins, giving starts
			// such as 0, 900, 1800.
			do {
				pageStarts.add(start);
				start = layoutLines(start, null);
			} while (start < content.length());
			pageIndex = 0;
			// Stops at the last page starting at or before openAt, so Integer.MAX_VALUE from a
			// backward turn lands on the last page. Example: starts 0, 900, 1800 with openAt 1200
			// give page 1.
			while (pageIndex + 1 < pageStarts.size() && pageStarts.get(pageIndex + 1) <= openAt) {
				pageIndex++;
			}
			curBitmap = drawPage(pageIndex);
			pageWidget.setBitmaps(curBitmap, null);
			pageWidget.invalidate();
			showPercent();
			// The chapter is reported as read only once its text is on screen.
			new ReadRecordUtil().execute(String.valueOf(bookInfo.BookId), String.valueOf(menu.MenuId));
		} else if (result != null && menu.IsVip) {
			// 未购买的VIP章节: the server gave no text; ask to buy it
			vipInfoTv.setText("");
			// This panel's buy button sends the "order" request; handler case 1004 reloads the
			// chapter on success.
			vipLo.setVisibility(View.VISIBLE);
			new BooVipOrderUtil(this, handler, bookInfo).execute("vipinfo", ggid, String.valueOf(bookInfo.BookId),
					String.valueOf(menu.MenuId), "0");
		} else {
			Toast.makeText(this, R.string.read_load_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lays out one page of content from pos (drawn when canvas is given): each paragraph ("\n") starts
	 * a line, long ones wrap. Returns where the next page begins.
	 */
	private int layoutLines(int pos, Canvas canvas) {
		// y is the baseline. It moves down before each line is drawn, so the first line sits one
		// lineHeight below the top margin.
		float y = margin;
		// Stops after lineCount lines or at the end of the text. Measuring and drawing run the
		// same loop, so pages break identically in both.
		for (int i = 0; i < lineCount && pos < content.length(); i++) {
			int end = content.indexOf('\n', pos);
			if (end < 0) {
				end = content.length();
			}
			// An empty paragraph uses a line with no text. Otherwise breakText counts the
			// characters that fit the width; forcing that to at least 1 keeps pos moving on a
			// glyph wider than the line. Example: width 720 and margin 32 leave 656 px per line.
			int count = end == pos ? 0 : Math.max(1, paint.breakText(content, pos, end, true, width - 2 * margin, null));
			y += lineHeight;
			if (canvas != null) {
				canvas.drawText(content, pos, pos + count, margin, y, paint);
			}
			pos += count;
			// When a paragraph's text is used up, pos steps over its '\n' so the next line starts
			// the next paragraph.
			if (pos == end) {
				pos++;
			}
		}
		// The last paragraph has no '\n', so that step can overshoot by one; the cap keeps the
		// result at content.length().
		return Math.min(pos, content.length());
	}

	/**
	 * Draws a new bitmap on every call. The paint colour is set each time because applyBg may have
	 * changed bgIndex.
	 */
	private Bitmap drawPage(int index) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(BG_COLORS[bgIndex]);
		paint.setColor(TEXT_COLORS[bgIndex]);
		layoutLines(pageStarts.get(index), canvas);
		return bitmap;
	}

	private void showPercent() {
		// Percentage of the chapter before the current page's start. Example: start 1800 in a
		// 6000-character chapter shows "30.0%". max(1, …) avoids dividing by zero on an empty
		// chapter, and Locale.US keeps the decimal point.
		percentTv.setText(String.format(Locale.US, "%.1f%%", pageStarts.get(pageIndex) * 100f / Math.max(1, content.length())));
	}

	/**
	 * old must be kept before curBitmap is replaced: the animated effect turns from the old bitmap
	 * to the new one, with next choosing the direction.
	 */
	private void turnTo(int index, boolean next) {
		Bitmap old = curBitmap;
		pageIndex = index;
		curBitmap = drawPage(index);
		// A turn that is still animating is stopped before the bitmaps are swapped.
		pageWidget.abortAnimation();
		if (effectIndex == 0) {
			pageWidget.setBitmaps(old, curBitmap);
			pageWidget.doTouchEvent(next, true, 0);
		} else {
			pageWidget.setBitmaps(curBitmap, null);
			pageWidget.invalidate();
		}
		showPercent();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only when the finger lifts, and not while a chapter is loading or locked.
		if (event.getAction() == MotionEvent.ACTION_UP && content != null) {
			// Habit 1 turns forward wherever tapped; habit 0 turns forward only on the right half
			// of the page.
			if (habitIndex == 1 || event.getX() > width / 2) {
				// Past the last page the next chapter opens at its start; before the first page
				// the previous chapter opens at its last page (Integer.MAX_VALUE).
				if (pageIndex + 1 < pageStarts.size()) {
					turnTo(pageIndex + 1, true);
				} else if (menuIndex + 1 < menus.size()) {
					openChapter(menuIndex + 1, 0);
				}
			} else if (pageIndex > 0) {
				turnTo(pageIndex - 1, false);
			} else if (menuIndex > 0) {
				openChapter(menuIndex - 1, Integer.MAX_VALUE);
			}
		}
		// Returning true consumes every touch on the page view, so turns come only from this
		// listener.
		return true;
	}

	/** 离开时保存阅读记录 */
	@Override
	protected void onPause() {
		super.onPause();
		// Only a shown chapter is saved, so leaving while a chapter is loading or locked keeps the
		// older record.
		if (content != null) {
			BookMenu menu = menus.get(menuIndex);
			// Saves the current page's range plus up to 30 characters of its text; on the last
			// page the range ends at content.length().
			int begin = pageStarts.get(pageIndex);
			int end = pageIndex + 1 < pageStarts.size() ? pageStarts.get(pageIndex + 1) : content.length();
			new BookHistoryUtil(bookInfo, menu.MenuId, menu.MenuName, begin, end, percentTv.getText().toString(),
					content.substring(begin, Math.min(end, begin + 30))).saveHistory();
		}
	}

	/** Shows one of the panels over the page, or hides it when it is shown. */
	private void toggle(View panel) {
		// Visibility is read before every panel is hidden, so tapping the same button again closes
		// the panel and tapping another switches panels.
		boolean show = panel.getVisibility() != View.VISIBLE;
		menuLv.setVisibility(View.GONE);
		labelLv.setVisibility(View.GONE);
		settingLo.setVisibility(View.GONE);
		panel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_read_menu:
			// The adapter is rebuilt on every open so the chapter cache marks are current; before
			// the chapter list arrives the panel opens empty.
			if (menus != null) {
				List<String> cached = BookMenuUtil.getCacheList(bookInfo.BookId);
				for (BookMenu menu : menus) {
					menu.isCache = cached.contains(String.valueOf(menu.MenuId));
				}
				menuLv.setAdapter(new BookMenuAdapter(this, menus, String.valueOf(menuIndex), percentTv.getText().toString()));
				menuLv.setSelection(menuIndex);
			}
			toggle(menuLv);
			break;
		case R.id.tv_read_label:
			// Labels are read again on every open; the handler's REFRESH case removes rows from
			// this same list.
			labels = new BookLabelUtil().GetBookLabelList(bookInfo.BookId);
			labelLv.setAdapter(new BookLabelAdapter(this, labels, handler));
			toggle(labelLv);
			break;
		case R.id.tv_read_add_label:
			if (content != null) {
				BookMenu menu = menus.get(menuIndex);
				BookLabel label = new BookLabel();
				label.book_id = bookInfo.BookId;
				label.menu_id = menu.MenuId;
				label.menu_name = menu.MenuName;
				// Stores the current page's start offset, which onItemClick later passes to
				// openChapter.
				label.buf_begin = pageStarts.get(pageIndex);
				label.read_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
				label.read_content = content.substring(label.buf_begin, Math.min(content.length(), label.buf_begin + 30));
				new BookLabelUtil().AddBookLabel(label);
				Toast.makeText(this, R.string.read_label_added, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_read_setting:
			toggle(settingLo);
			break;
		case R.id.bt_read_vip_buy:
			// Buys the current chapter; handler case 1004 reloads it or shows the failure text.
			new BooVipOrderUtil(this, handler, bookInfo).execute("order", ggid, String.valueOf(bookInfo.BookId),
					String.valueOf(menus.get(menuIndex).MenuId), "0", "0");
			break;
		case R.id.tv_read_vip_tip:
			new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_VIP_TIP, getString(R.string.read_vip_tip),
					(String) null).show();
			break;
		case R.id.tv_read_guli_tip:
			new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_TITLE_CONTENT_TIP,
					getString(R.string.read_guli_tip), 1).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == menuLv) {
			toggle(menuLv);
			openChapter(position, 0);
		} else if (parent == labelLv) {
			toggle(labelLv);
			BookLabel label = labels.get(position);
			// Finds the label's chapter by MenuId; if no chapter in menus matches, nothing opens.
			for (int i = 0; menus != null && i < menus.size(); i++) {
				if (menus.get(i).MenuId == label.menu_id) {
					openChapter(i, label.buf_begin);
				}
			}
		} else {
			if (parent == bgGv) {
				bgIndex = position;
			} else if (parent == effectLv) {
				effectIndex = position;
			} else {
				habitIndex = position;
			}
			// All three indexes are saved, whichever list changed.
			SharePreferenceUtils.putInt(this, "read_setting", "bg", bgIndex);
			SharePreferenceUtils.putInt(this, "read_setting", "effect", effectIndex);
			SharePreferenceUtils.putInt(this, "read_setting", "habit", habitIndex);
			select();
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			applyBg();
		}
	}
}
