/*
 * Fills four book slots in an already inflated view with the first four entries of a BookInfo
 * list, and opens the detail screen when a slot is tapped. The constructor sizes the cover images
 * and looks up every slot widget, so initData can run afterwards, once for each new list. initData
 * keeps the list, and onClick reads that same stored list to pick the book. Each slot index goes
 * through small getters that return an empty value when the list is too short or holds null at
 * that index.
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

public class BoutiquePublicAdapter implements View.OnClickListener {
	private List<BookInfo> bookInfoList;

	private TextView title_1;
	private TextView title_2;
	private TextView title_3;
	private TextView title_4;
	private TextView content_1;
	private TextView content_2;
	private TextView content_3;
	private TextView content_4;
	private TextView typeTv1;
	private TextView typeTv2;
	private TextView typeTv3;
	private TextView typeTv4;
	private RelativeLayout relativeLayout_1;
	private RelativeLayout relativeLayout_2;
	private RelativeLayout relativeLayout_3;
	private RelativeLayout relativeLayout_4;
	private ImageView imageView_1;
	private ImageView imageView_2;
	private ImageView imageView_3;
	private ImageView imageView_4;

	private View recommand1V;

	private View recommand2V;
	private View recommand3V;
	private View recommand4V;
	private View recommand5V;

	private TextView tv_index_sellwell_count_2;
	private TextView tv_index_sellwell_count_3;
	private TextView tv_index_sellwell_count_4;
	private TextView tv_index_sellwell_count_5;
	private View recommand1VNew;

	private Activity context;
	private FinalBitmap fb;
	private View rankView;
	/**
	 * Screen width in pixels, read once in the constructor; initUI derives the cover size from it.
	 */
	int width;

	public BoutiquePublicAdapter(Activity context, View sellwellV) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		rankView = sellwellV;

		// The loader gets its loading and failure images before initUI runs, and initData uses it
		// later to fetch the covers.
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	/**
	 * Every id looked up here must exist inside rankView; a null lookup makes setLayoutParams
	 * below throw during construction, or makes setText throw later in initData.
	 */
	private void initUI() {

		relativeLayout_1 = (RelativeLayout) rankView.findViewById(R.id.lo_boutique_public_1);
		relativeLayout_2 = (RelativeLayout) rankView.findViewById(R.id.lo_boutique_public_2);
		relativeLayout_3 = (RelativeLayout) rankView.findViewById(R.id.lo_boutique_public_3);
		relativeLayout_4 = (RelativeLayout) rankView.findViewById(R.id.lo_boutique_public_4);

		imageView_1 = (ImageView) rankView.findViewById(R.id.iv_index_public_1);
		imageView_2 = (ImageView) rankView.findViewById(R.id.iv_index_public_2);
		imageView_3 = (ImageView) rankView.findViewById(R.id.iv_index_public_3);
		imageView_4 = (ImageView) rankView.findViewById(R.id.iv_index_public_4);
		title_1 = (TextView) rankView.findViewById(R.id.tv_index_public_name_1);
		title_2 = (TextView) rankView.findViewById(R.id.tv_index_public_name_2);
		title_3 = (TextView) rankView.findViewById(R.id.tv_index_public_name_3);
		title_4 = (TextView) rankView.findViewById(R.id.tv_index_public_name_4);
		content_1 = (TextView) rankView.findViewById(R.id.tv_index_public_intro_1);
		content_2 = (TextView) rankView.findViewById(R.id.tv_index_public_intro_2);
		content_3 = (TextView) rankView.findViewById(R.id.tv_index_public_intro_3);
		content_4 = (TextView) rankView.findViewById(R.id.tv_index_public_intro_4);
		typeTv1 = (TextView) rankView.findViewById(R.id.tv_index_public_type_1);
		typeTv2 = (TextView) rankView.findViewById(R.id.tv_index_public_type_2);
		typeTv3 = (TextView) rankView.findViewById(R.id.tv_index_public_type_3);
		typeTv4 = (TextView) rankView.findViewById(R.id.tv_index_public_type_4);

		// Integer math divides before it multiplies, so the value is truncated before scaling: at
		// 1000 px the width is 250 and the height is 83 * 4 = 332, not 333.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;

		// One params instance is given to all four covers, so they always share the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
		imageView_1.setLayoutParams(params);
		imageView_2.setLayoutParams(params);
		imageView_3.setLayoutParams(params);
		imageView_4.setLayoutParams(params);

	}

	/**
	 * Fills in this order: titles, intros, type-and-author lines, click listeners, then covers. A
	 * null list throws in the first getter, before any setText, so every slot stays as it was. A
	 * list with fewer than four books leaves the extra slots blank and without a listener.
	 */
	public void initData(List<BookInfo> bookList) {
		this.bookInfoList = bookList;
		try {
			title_1.setText(getName(0));
			title_2.setText(getName(1));
			title_3.setText(getName(2));
			title_4.setText(getName(3));
			content_1.setText(getDetail(0));
			content_2.setText(getDetail(1));
			content_3.setText(getDetail(2));
			content_4.setText(getDetail(3));

			typeTv1.setText(getAuthor(0));
			typeTv2.setText(getAuthor(1));
			typeTv3.setText(getAuthor(2));
			typeTv4.setText(getAuthor(3));

			relativeLayout_1.setOnClickListener(getListener(0));
			relativeLayout_2.setOnClickListener(getListener(1));
			relativeLayout_3.setOnClickListener(getListener(2));
			relativeLayout_4.setOnClickListener(getListener(3));

			fb.display(imageView_1, getImgeUrl(0));
			fb.display(imageView_2, getImgeUrl(1));
			fb.display(imageView_3, getImgeUrl(2));
			fb.display(imageView_4, getImgeUrl(3));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the type name and the author with " | ", so "A" and "B" give "A | B". A null field is
	 * printed as the text null by string concatenation.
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

	private String getDetail(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail : "";
	}

	/**
	 * Returns this adapter only for an existing, non-null book, so an empty slot gets a null
	 * listener and its taps never reach onClick.
	 */
	private View.OnClickListener getListener(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? this : null;
	}

	private String getImgeUrl(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Webface : "";
	}

	@Override
	public void onClick(View v) {
		// i maps the tapped layout id to its list index; an id outside the four cases keeps 0 and
		// logs no event.
		int i = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_public_1:
			i = 0;
			// Each case logs an analytics event under "bou_publish", with the slot's ordinal as
			// the label.
			MobclickAgent.onEvent(context, "bou_publish", "first");
			break;
		case R.id.lo_boutique_public_2:
			i = 1;
			MobclickAgent.onEvent(context, "bou_publish", "second");
			break;
		case R.id.lo_boutique_public_3:
			i = 2;
			MobclickAgent.onEvent(context, "bou_publish", "third");
			break;
		case R.id.lo_boutique_public_4:
			i = 3;
			MobclickAgent.onEvent(context, "bou_publish", "fourth");
			break;
		}

		// The checks are repeated against the stored list before launching; the book goes in the
		// "bookInfo" extra, request code 32021 tags the result, and the transition is overridden
		// right after the start.
		if (bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
