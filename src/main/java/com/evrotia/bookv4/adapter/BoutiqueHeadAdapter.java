/*
 * Drives the boutique page's top banner: a ReaderGallery of BookInfo entries with one indicator
 * dot per entry, a timer that advances it every five seconds, and two arrow buttons that step it.
 * loadData must be called before anything else works, because it builds the gallery adapter,
 * creates the dots and starts the timer. A tap on the selected banner opens BookDetailActivity or
 * WebActivity through skipDetail. When the entry carries a scsid, ScsidUtil runs first, and its
 * reply arrives through handler and opens WebActivity. cancelTimer stops the auto-advance.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.logic.ScsidUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.ReaderGallery;
import com.evrotia.bookv4.widget.ScrollerViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <br>类描述:精品书库H5 banner
 * 
 */
public class BoutiqueHeadAdapter implements View.OnClickListener
{
	private int width;

	private View headView;
	/**
	 * Auto-advance timer, created in initPoint on each loadData and stopped only by cancelTimer.
	 */
	private Timer timer;
	
	private List<BookInfo> bookInfoList;
	
	private LinearLayout leftIv;

	private LinearLayout rightIv;

	private ReaderGallery myGallery;

	private IndexGalleryAdapter galleryAdapter;

	private LinearLayout ll_point;
	
	private ArrayList<ImageView> imageViews;
	
	private Activity context;
	
	/**
	 * Gallery position last selected, starting at 1. onItemSelected and the arrow clicks update
	 * it, and onItemClick only opens an entry when the tapped position equals it, so a tap on any
	 * other position opens nothing.
	 */
	private int selectionIndex = 1;
	
	/**
	 * Receives the ScsidUtil reply on the Looper of the thread that builds this adapter. For
	 * GET_SID the message object is the BookInfo: an empty scsid falls back to skipDetail;
	 * otherwise WebActivity opens with the scsid and BookName as title, without skipDetail's
	 * typeSort check or analytics event.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
			case ScsidUtil.GET_SID:
				if(msg.obj != null)
				{				
					BookInfo book = (BookInfo)msg.obj;
					if(TextUtils.isEmpty(book.scsid))
					{
						skipDetail(book);
					}else
					{
						Intent intent = new Intent();		
						intent.setClass(context, WebActivity.class);	
						intent.putExtra("pageid", WebViewPage.TOP_BANNER_RECOM);
						intent.putExtra("url", book.url);
						intent.putExtra("title", book.BookName);
						intent.putExtra("scsid", book.scsid);
						intent.putExtra("bookid", book.BookId);
						context.startActivity(intent);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	public BoutiqueHeadAdapter(Activity context, View view)
	{
		this.context = context;
		this.headView = view;
		width = context.getResources().getDisplayMetrics().widthPixels;
		initUI();
	}

	private void initUI()
	{
		leftIv = (LinearLayout) headView.findViewById(R.id.iv_r_1);
		rightIv = (LinearLayout) headView.findViewById(R.id.iv_r_2);
		myGallery = (ReaderGallery) headView.findViewById(R.id.banner_gallery);
		ll_point = (LinearLayout) headView.findViewById(R.id.ll_point);
		
		// Each arrow is a sixth of the screen wide. Its height is the width minus twice the margin
		// dimension, divided by 3, with the dimension truncated to int before doubling: width 1080
		// with a 16 px margin gives 180 by (1080 - 32) / 3 = 349.
		RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams( width / 6, (width - ((int) context.getResources().getDimension(R.dimen.bookself_iv_margin_8)) * 2) / 3);
		leftIv.setLayoutParams(layoutParamsLeft);
		RelativeLayout.LayoutParams layoutParamsRight = new RelativeLayout.LayoutParams( width / 6, (width - ((int) context.getResources().getDimension(R.dimen.bookself_iv_margin_8)) * 2) / 3);
		// Only the right arrow is pinned to the parent's right edge; the left one keeps
		// RelativeLayout's default top-left placement.
		layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightIv.setLayoutParams(layoutParamsRight);
		
		leftIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
		
		myGallery.setViewPager(new ScrollerViewPager(context));
	}

	/**
	 * Order matters: initData sets up the gallery, and initPoint creates the dots that draw_Point
	 * then highlights. The list must be non-empty: with zero entries imageViews stays empty and
	 * draw_Point(0) throws, and the gallery code divides positions by the list size.
	 */
	public void loadData(List<BookInfo> bookInfoList)
	{
		this.bookInfoList = bookInfoList;
		initData();
		initPoint(bookInfoList);
		draw_Point(0);
	}

	void initPoint(final List<BookInfo> bookInfoList)
	{

		imageViews = new ArrayList<ImageView>();
		// 为每一张图片设同样的提示点
		for (int i = 0; i < bookInfoList.size(); i++)
		{
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// These margins are raw pixels, not density-scaled values.
			mParams.leftMargin = 10;
			mParams.rightMargin = 10;
			ll_point.addView(imageView, mParams);
			imageViews.add(imageView);
		}
		
		// 每5秒自动切换到下一张
		timer = new Timer(true);
		timer.schedule(new TimerTask(){
			@Override
			public void run() {  
				// The TimerTask runs on the timer's own thread, so the gallery is moved on the UI
				// thread through runOnUiThread.
				context.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						int now = myGallery.getSelectedItemPosition();
						int index = now % bookInfoList.size();
						// The position only ever grows; the dot shown is derived later as position
						// % size in onItemSelected.
						int next = now + 1;
						myGallery.setSelection(next);
					}
				});
            }  
        }, 5000, 5000);
	}

	/**
	 * Stops the auto-advance timer. The host calls it when its view is destroyed; a new view gets a
	 * new adapter, whose loadData starts its own timer.
	 */
	public void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
		}
	}

	/**
	 * Clears every dot to the plain indicator, then focuses the one at index, which must be below
	 * the number of entries.
	 */
	private void draw_Point(int index)
	{
		for (int i = 0; i < imageViews.size(); i++)
		{
			imageViews.get(i).setImageResource(R.drawable.indicator);
		}
		imageViews.get(index).setImageResource(R.drawable.indicator_focused);
	}

	private void initData()
	{
		galleryAdapter = new IndexGalleryAdapter(context, bookInfoList);
		myGallery.setAdapter(galleryAdapter);
		myGallery.setOnTouchListener(null);
		// Position 200 maps to entry 200 % size; for example, 3 entries give entry 2 and 5 entries
		// give entry 0.
		myGallery.setSelection(200);
		// 设置ReaderGallery的滚动监听
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			/**
			 * @param view
			 *            当前View
			 * @param position
			 *            当前View在Gallery中的现对位置
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				selectionIndex = position;
				// Maps the gallery position to a list entry: with 4 entries, position 203 gives
				// dot 3.
				int index = position % bookInfoList.size();
				draw_Point(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{

				if (selectionIndex == position && bookInfoList != null && bookInfoList.size()>0)
				{
					BookInfo bookInfo = bookInfoList.get(position % bookInfoList.size());
					// An entry that carries a scsid gets the user's sid first (message 41).
					if (TextUtils.isEmpty(bookInfo.scsid)) {
						skipDetail(bookInfo);
					} else {
						// ScsidUtil runs with this handler and reports back as GET_SID, carrying
						// this BookInfo.
						new ScsidUtil(handler, bookInfo).execute();
					}
				}
			}
		});

	}

	/**
	 * typeSort "0" opens the book detail screen, and "1" opens WebActivity with the entry's url,
	 * preferring title over BookName for the title; any other value opens nothing.
	 */
	private void skipDetail(BookInfo bookInfo) {
		if (bookInfo.typeSort.equals("0")) {
			MobclickAgent.onEvent(context, "bou_top_book");
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfo);
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if (bookInfo.typeSort.equals("1")) {
			MobclickAgent.onEvent(context, "bou_top_activity");
			Intent intent = new Intent();		
			intent.setClass(context, WebActivity.class);	
			intent.putExtra("pageid", WebViewPage.TOP_BANNER_RECOM);
			intent.putExtra("url", bookInfo.url);
			intent.putExtra("title", bookInfo.title != null ? bookInfo.title : bookInfo.BookName);
			intent.putExtra("scsid", bookInfo.scsid);
			intent.putExtra("bookid", bookInfo.BookId);
			context.startActivity(intent);
		}
	}
	/**
	 * Each arrow steps selectionIndex and forwards a d-pad key to the gallery, with a null event.
	 * The left arrow iv_r_1 sends LEFT (previous) and the right arrow iv_r_2 sends RIGHT (next).
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_r_1) {
			// selectionIndex moves with the arrow, so the next tap on the newly centred item can
			// pass onItemClick's check; onItemSelected overwrites it with the gallery position
			// when the selection changes.
			selectionIndex--;
			myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}else if (v.getId() == R.id.iv_r_2) {
			selectionIndex++;
			myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
}
