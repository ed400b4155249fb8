/*
 * Fills a six-entry block inside a view supplied by the caller with book data and opens the detail
 * screen of a tapped entry. List entries 0 and 1 get a cover, a name, a detail text and a
 * category-and-author line; entries 2 to 5 get a name, a recommendation text and a hit count
 * followed by a fixed string resource. The constructor sets up image loading and calls initUI,
 * which finds the views, sizes the two covers and registers this object on all six entry views.
 * initData supplies the list, and onClick reads whatever list it last stored.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BoutiqueMaleAdapter implements View.OnClickListener {
	private Activity context;
	private View maleView;
	/**
	 * recomand1Iv shows the cover of list entry 0 and recomand2Iv that of entry 1.
	 */
	private ImageView recomand1Iv;
	private ImageView recomand2Iv;
	/**
	 * Text fields are numbered by layout position rather than list index: fields ending in 1 show
	 * entry 0, those ending in img show entry 1, and those ending in 2 to 5 show entries 2 to 5.
	 */
	private TextView recommand1NameTv;
	private TextView recommand1NameTvimg;
	private TextView recommand2NameTv;
	private TextView recommand3NameTv;
	private TextView recommand4NameTv;
	private TextView recommand5NameTv;
	/**
	 * typeTv1 and typeTv2 show the category and author of entries 0 and 1.
	 */
	private TextView typeTv1;
	private TextView typeTv2;
	private TextView recommand1DetailTvimg;
	private TextView recommand1DetailTv;
	private TextView recommand2DetailTv;
	private TextView recommand3DetailTv;
	private TextView recommand4DetailTv;
	private TextView recommand5DetailTv;
	/**
	 * Hit-count labels exist only for entries 2 to 5.
	 */
	private TextView tv_index_male_count_2;
	private TextView tv_index_male_count_3;
	private TextView tv_index_male_count_4;
	private TextView tv_index_male_count_5;

	private View recommand1V;
	private View recommand1VImg;
	private View recommand2V;
	private View recommand3V;
	private View recommand4V;
	private View recommand5V;
	private FinalBitmap fb;
	/**
	 * Screen width in pixels, read once at construction to size the two covers.
	 */
	int width;

	private List<BookInfo> bookInfoList;

	public BoutiqueMaleAdapter(Activity context, View maleV) {
		super();
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.maleView = maleV;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI() {
		tv_index_male_count_2 = (TextView) maleView.findViewById(R.id.tv_index_male_count_2);
		tv_index_male_count_3 = (TextView) maleView.findViewById(R.id.tv_index_male_count_3);
		tv_index_male_count_4 = (TextView) maleView.findViewById(R.id.tv_index_male_count_4);
		tv_index_male_count_5 = (TextView) maleView.findViewById(R.id.tv_index_male_count_5);
		recommand1V = maleView.findViewById(R.id.lo_boutique_male_1);
		recommand2V = maleView.findViewById(R.id.lo_boutique_male_2);
		recommand3V = maleView.findViewById(R.id.lo_boutique_male_3);
		recommand4V = maleView.findViewById(R.id.lo_boutique_male_4);
		recommand5V = maleView.findViewById(R.id.lo_boutique_male_5);
		recommand1VImg = maleView.findViewById(R.id.lo_boutique_male_img);
		recomand1Iv = (ImageView) maleView.findViewById(R.id.iv_index_male);
		recomand2Iv = (ImageView) maleView.findViewById(R.id.iv_index_male_img);
		recommand1NameTvimg = (TextView) maleView.findViewById(R.id.tv_index_male_name__img);
		recommand1NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_name_1);
		recommand2NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_2);
		recommand3NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_3);
		recommand4NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_4);
		recommand5NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_5);
		typeTv1 = (TextView) maleView.findViewById(R.id.tv_index_male_type_1);
		typeTv2 = (TextView) maleView.findViewById(R.id.tv_index_male_type_2);
		recommand1DetailTvimg = (TextView) maleView.findViewById(R.id.tv_index_male_intro__img);
		recommand1DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_1);
		recommand2DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_2);
		recommand3DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_3);
		recommand4DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_4);
		recommand5DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_5);

		// Covers are a quarter of the screen wide at a 3:4 ratio; on a 1080 px screen that is 270
		// wide and 270 / 3 * 4 = 360 high, with the integer division done first.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(layoutParams);
		recomand2Iv.setLayoutParams(layoutParams);

		// All six entry views share this listener, and onClick tells them apart by view id.
		recommand1VImg.setOnClickListener(this);
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
		recommand3V.setOnClickListener(this);
		recommand4V.setOnClickListener(this);
		recommand5V.setOnClickListener(this);

	}

	/**
	 * Stores the list and fills every entry; if any step throws, for example because the list is
	 * null, the stack trace is printed and the views after the failing step keep their previous
	 * content. Missing or null entries show empty texts, and a hit-count label then shows only the
	 * suffix string.
	 */
	public void initData(List<BookInfo> bookList) {
		this.bookInfoList = bookList;
		try {
			recommand1NameTv.setText(getName(0));
			recommand1NameTvimg.setText(getName(1));
			recommand2NameTv.setText(getName(2));
			recommand3NameTv.setText(getName(3));
			recommand4NameTv.setText(getName(4));
			recommand5NameTv.setText(getName(5));
			recommand1DetailTv.setText(getDetail(0));
			recommand1DetailTvimg.setText(getDetail(1));
			recommand2DetailTv.setText(getDetail(2));
			recommand3DetailTv.setText(getDetail(3));
			recommand4DetailTv.setText(getDetail(4));
			recommand5DetailTv.setText(getDetail(5));
			typeTv1.setText(getAuthor(0));
			typeTv2.setText(getAuthor(1));
			// Covers are loaded only for entries 0 and 1; an absent entry passes an empty address
			// to the loader.
			fb.display(recomand1Iv, bookInfoList.size() > 0 && bookInfoList.get(0) != null ? bookInfoList.get(0).Webface : "");
			fb.display(recomand2Iv, bookInfoList.size() > 1 && bookInfoList.get(1) != null ? bookInfoList.get(1).Webface : "");
			// Each count is the entry's hit string followed by the book_search_tip_right string
			// resource.
			tv_index_male_count_2.setText(getHitCount(2) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_male_count_3.setText(getHitCount(3) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_male_count_4.setText(getHitCount(4) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_male_count_5.setText(getHitCount(5) + context.getResources().getString(R.string.book_search_tip_right));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins category and author, so category X and author Y give "X | Y"; string concatenation
	 * renders a null field as the word null, and an absent entry gives an empty string.
	 */
	private String getAuthor(int i) {
		if (bookInfoList.size() > i) {
			BookInfo bookInfo = bookInfoList.get(i);
			if (bookInfo != null) {
				return bookInfo.FtypeName + " | " + bookInfo.Author;
			}
		}
		return "";
	}

	private String getHitCount(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Wapallhit : "";
	}

	private String getName(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName : "";
	}

	// The first two entries show the book's detail, the others its recommendation text
	private String getDetail(int i) {
		// An index past the end of the list or a null entry gives an empty string in either
		// branch.
		return i == 0 || i == 1 ? bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail
				: "" : bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).recommend : "";
	}

	@Override
	public void onClick(View v) {
		// Unknown view ids leave index at 0 without logging an event. Event labels follow list
		// order, so the image entry, list entry 1, is logged as second.
		int index = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_male_1:
			MobclickAgent.onEvent(context, "bou_man", "first");
			index = 0;
			break;
		case R.id.lo_boutique_male_img:
			MobclickAgent.onEvent(context, "bou_man", "second");
			index = 1;
			break;
		case R.id.lo_boutique_male_2:
			MobclickAgent.onEvent(context, "bou_man", "third");
			index = 2;
			break;
		case R.id.lo_boutique_male_3:
			MobclickAgent.onEvent(context, "bou_man", "fourth");
			index = 3;
			break;
		case R.id.lo_boutique_male_4:
			MobclickAgent.onEvent(context, "bou_man", "fifth");
			index = 4;
			break;
		case R.id.lo_boutique_male_5:
			MobclickAgent.onEvent(context, "bou_man", "sixth");
			index = 5;
			break;
		}

		// Launches the detail screen only for an existing, non-null entry, so taps before initData
		// are ignored; the result comes back to the hosting activity's onActivityResult under this
		// request code.
		if (bookInfoList != null && bookInfoList.size() > index && bookInfoList.get(index) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
