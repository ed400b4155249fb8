/*
 * Fills a ranked block of book slots in an already inflated view from a BookInfo list, and opens
 * the detail screen for a tapped slot. Indices 0 and 1 get a cover, a type-and-author line and the
 * Detail text. Indices 2 to 5 get a name, the recommend text and a hit count followed by a string
 * resource. The constructor sizes the two covers and looks up the widgets, initData binds a list,
 * and onClick reads that same stored list to choose the book. The getters return empty values for
 * an index past the end or one holding null.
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

public class BoutiqueSellwellAdapter implements View.OnClickListener {
	private List<BookInfo> bookInfoList;

	private TextView recommand1NameTv;
	private TextView recommand1DetailTv;
	private TextView recommand2NameTv;
	private TextView recommand2DetailTv;
	private TextView recommand3NameTv;
	private TextView recommand3DetailTv;
	private TextView recommand4NameTv;
	private TextView recommand4DetailTv;
	private TextView recommand5NameTv;
	private TextView recommand5DetailTv;
	private TextView typeTv1;
	private TextView typeTv2;
	private ImageView recomand1Iv;
	private ImageView recomand2Iv;

	private View recommand1V;
	private View recommand2V;
	private View recommand3V;
	private View recommand4V;
	private View recommand5V;

	private TextView tv_index_sellwell_count_2;
	private TextView tv_index_sellwell_count_3;
	private TextView tv_index_sellwell_count_4;
	private TextView tv_index_sellwell_count_5;
	private TextView recommand1NameTvNew;
	private TextView recommand1DetailTvNew;
	private View recommand1VNew;

	private Activity context;
	private FinalBitmap fb;
	private View rankView;
	/**
	 * Screen width in pixels, used by initUI to size the two covers.
	 */
	int width;

	public BoutiqueSellwellAdapter(Activity context, View sellwellV) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		rankView = sellwellV;

		// The loader gets its placeholder and failure images here; initData uses it for the two
		// covers.
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	/**
	 * Looks up every slot widget inside rankView by id. The two covers are the only images, and
	 * both are resized below.
	 */
	private void initUI() {
		tv_index_sellwell_count_2 = (TextView) rankView.findViewById(R.id.tv_index_sellwell_count_2);
		tv_index_sellwell_count_3 = (TextView) rankView.findViewById(R.id.tv_index_sellwell_count_3);
		tv_index_sellwell_count_4 = (TextView) rankView.findViewById(R.id.tv_index_sellwell_count_4);
		tv_index_sellwell_count_5 = (TextView) rankView.findViewById(R.id.tv_index_sellwell_count_5);

		recommand1VNew = rankView.findViewById(R.id.lo_boutique_sellwell_new);
		recommand1V = rankView.findViewById(R.id.lo_boutique_sellwell_1);
		recommand2V = rankView.findViewById(R.id.lo_boutique_sellwell_2);
		recommand3V = rankView.findViewById(R.id.lo_boutique_sellwell_3);
		recommand4V = rankView.findViewById(R.id.lo_boutique_sellwell_4);
		recommand5V = rankView.findViewById(R.id.lo_boutique_sellwell_5);

		recomand1Iv = (ImageView) rankView.findViewById(R.id.iv_index_sellwell);
		recomand2Iv = (ImageView) rankView.findViewById(R.id.iv_index_sellwell_new);

		recommand1NameTvNew = (TextView) rankView.findViewById(R.id.tv_index_sellwell_name_new);
		recommand1NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_name_1);
		recommand2NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_2);
		recommand3NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_3);
		recommand4NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_4);
		recommand5NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_5);

		typeTv1 = (TextView) rankView.findViewById(R.id.tv_index_sellwell_type_1);
		typeTv2 = (TextView) rankView.findViewById(R.id.tv_index_sellwell_type_2);

		recommand1DetailTvNew = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_new);
		recommand1DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_1);
		recommand2DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_2);
		recommand3DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_3);
		recommand4DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_4);
		recommand5DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_5);

		// A quarter of the screen width, then four thirds of that, with the division done first:
		// 1080 px gives 270 wide and 90 * 4 = 360 high.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);

	}

	/**
	 * Slots are not filled in list order. The "new" views show index 1, the first-slot views show
	 * index 0, and slots 2 to 5 show indices 2 to 5. A null list makes the first getter throw,
	 * which is caught below with no view changed.
	 */
	public void initData(List<BookInfo> bookList) {
		this.bookInfoList = bookList;
		try {
			recommand1NameTvNew.setText(getName(1));

			recommand1NameTv.setText(getName(0));
			recommand2NameTv.setText(getName(2));

			recommand3NameTv.setText(getName(3));
			recommand4NameTv.setText(getName(4));
			recommand5NameTv.setText(getName(5));

			recommand1DetailTvNew.setText(getDetail(1));

			recommand1DetailTv.setText(getDetail(0));
			recommand2DetailTv.setText(getDetail(2));
			recommand3DetailTv.setText(getDetail(3));
			recommand4DetailTv.setText(getDetail(4));
			recommand5DetailTv.setText(getDetail(5));

			recommand1VNew.setOnClickListener(getListener(1));
			recommand1V.setOnClickListener(getListener(0));
			recommand2V.setOnClickListener(getListener(2));
			recommand3V.setOnClickListener(getListener(3));
			recommand4V.setOnClickListener(getListener(4));
			recommand5V.setOnClickListener(getListener(5));

			// Only the first two entries get a type-and-author line, which matches the two covers
			// below.
			typeTv1.setText(getAuthor(0));
			typeTv2.setText(getAuthor(1));

			fb.display(recomand1Iv, getImgeUrl(0));
			fb.display(recomand2Iv, getImgeUrl(1));
			// Each count line is the hit count plus a suffix string. A missing book gives an empty
			// hit count, so only the suffix shows; Wapallhit "1200" gives "1200" followed by the
			// suffix.
			tv_index_sellwell_count_2.setText(getHitCount(2) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_sellwell_count_3.setText(getHitCount(3) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_sellwell_count_4.setText(getHitCount(4) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_sellwell_count_5.setText(getHitCount(5) + context.getResources().getString(R.string.book_search_tip_right));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the type name and the author with " | "; a null field appears as the text null.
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

	/**
	 * Indices 0 and 1 show the Detail field and every higher index shows recommend instead, each
	 * behind the same bounds and null check.
	 */
	private String getDetail(int i) {
		if (i == 0 || i == 1) {
			return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail : "";
		} else {
			return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).recommend : "";
		}
	}

	/**
	 * Null for a slot with no book, so setOnClickListener clears any listener left on that slot
	 * from an earlier list.
	 */
	private View.OnClickListener getListener(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? this : null;
	}

	private String getImgeUrl(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Webface : "";
	}

	@Override
	public void onClick(View v) {
		// Event labels follow the order of the cases, first through sixth, not the list index: the
		// "new" slot is logged as "first" but opens index 1. An unmatched id keeps i at 0 and logs
		// nothing.
		int i = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_sellwell_new:
			i = 1;
			MobclickAgent.onEvent(context, "bou_all", "first");
			break;
		case R.id.lo_boutique_sellwell_1:
			i = 0;
			MobclickAgent.onEvent(context, "bou_all", "second");
			break;
		case R.id.lo_boutique_sellwell_2:
			i = 2;
			MobclickAgent.onEvent(context, "bou_all", "third");
			break;
		case R.id.lo_boutique_sellwell_3:
			i = 3;
			MobclickAgent.onEvent(context, "bou_all", "fourth");
			break;
		case R.id.lo_boutique_sellwell_4:
			i = 4;
			MobclickAgent.onEvent(context, "bou_all", "fifth");
			break;
		case R.id.lo_boutique_sellwell_5:
			i = 5;
			MobclickAgent.onEvent(context, "bou_all", "sixth");
			break;
		}

		// Checks again against the stored list, then starts BookDetailActivity with the book as
		// "bookInfo" and request code 32021, and overrides the transition.
		if (bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
