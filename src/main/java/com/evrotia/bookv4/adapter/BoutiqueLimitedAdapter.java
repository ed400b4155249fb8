/*
 * Fills a three-slot block inside a view supplied by the caller with book covers and titles, and
 * opens a book's detail screen when a slot is tapped. The constructor sets up image loading and
 * calls initUI, which finds the child views, sizes the covers and registers this object as the
 * click listener of each slot. initData must then be called with the list; until it is, taps do
 * nothing because onClick checks the list for null. Slot n shows and opens list entry n.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BoutiqueLimitedAdapter implements View.OnClickListener {
	private Activity context;
	private List<BookInfo> bookInfoList;
	private FinalBitmap fb;
	/**
	 * Screen width in pixels, read once at construction; initUI sizes the covers from it.
	 */
	int width;
	private View limitedView;
	private ImageView recomandFree1Iv;
	private ImageView recomandFree2Iv;
	private ImageView recomandFree3Iv;
	private TextView recommandFree1NameTv;
	private TextView recommandFree2NameTv;
	private TextView recommandFree3NameTv;

	private LinearLayout iv_index_linearL1;
	private LinearLayout iv_index_linearL2;
	private LinearLayout iv_index_linearL3;

	public BoutiqueLimitedAdapter(Activity context, View limitedV) {
		super();
		this.context = context;
		this.limitedView = limitedV;
		width = context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		// Placeholders shown while a cover loads and when it fails to load.
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI() {
		recomandFree1Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_1);
		recomandFree2Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_2);
		recomandFree3Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_3);
		recommandFree1NameTv = (TextView) limitedView.findViewById(R.id.textView1);
		recommandFree2NameTv = (TextView) limitedView.findViewById(R.id.textView2);
		recommandFree3NameTv = (TextView) limitedView.findViewById(R.id.textView3);
		iv_index_linearL1 = (LinearLayout) limitedView.findViewById(R.id.iv_index_linearL1);
		iv_index_linearL2 = (LinearLayout) limitedView.findViewById(R.id.iv_index_linearL2);
		iv_index_linearL3 = (LinearLayout) limitedView.findViewById(R.id.iv_index_linearL3);
		iv_index_linearL1.setOnClickListener(this);
		iv_index_linearL2.setOnClickListener(this);
		iv_index_linearL3.setOnClickListener(this);

		// Each cover is a quarter of the screen wide at a 3:4 width-to-height ratio; the division
		// happens before the multiplication, so a 1000 px screen gives 250 wide and 250 / 3 * 4 =
		// 332 high rather than 333.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomandFree1Iv.setLayoutParams(layoutParams);
		recomandFree2Iv.setLayoutParams(layoutParams);
		recomandFree3Iv.setLayoutParams(layoutParams);
	}

	/**
	 * Keeps the list for later clicks and fills the three slots from its first three entries; a
	 * missing or null entry yields an empty title and an empty image address. The list itself must
	 * not be null, since getName and getPic call size() on it.
	 */
	public void initData(List<BookInfo> bookList) {
		this.bookInfoList = bookList;
		recommandFree1NameTv.setText(getName(0));
		recommandFree2NameTv.setText(getName(1));
		recommandFree3NameTv.setText(getName(2));

		fb.display(recomandFree1Iv, getPic(0));
		fb.display(recomandFree2Iv, getPic(1));
		fb.display(recomandFree3Iv, getPic(2));
	}

	private String getPic(int i) {
		// Returns the cover address of entry i, or an empty string when the list has fewer than i
		// + 1 entries or the entry is null.
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Webface : "";
	}

	private String getName(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName : "";
	}

	@Override
	public void onClick(View v) {
		// Index stays 0 for any view id not listed below, and then no analytics event is recorded.
		int index = 0;
		switch (v.getId()) {
		case R.id.iv_index_linearL1:
			MobclickAgent.onEvent(context, "bou_free", "first");
			index = 0;
			break;
		case R.id.iv_index_linearL2:
			MobclickAgent.onEvent(context, "bou_free", "second");
			index = 1;
			break;
		case R.id.iv_index_linearL3:
			MobclickAgent.onEvent(context, "bou_free", "third");
			index = 2;
			break;
		}

		// Opens the detail screen only for an existing, non-null entry, so a tap before initData
		// or on an empty slot is ignored; the transition animation is set right after starting the
		// activity so it applies to that launch.
		if (bookInfoList != null && bookInfoList.size() > index && bookInfoList.get(index) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
