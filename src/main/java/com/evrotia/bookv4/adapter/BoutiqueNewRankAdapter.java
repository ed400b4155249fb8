/*
 * Fills a five-row ranking block inside a view supplied by the caller with the category, name and
 * author of the first five books of a list given at construction, and opens the detail screen of a
 * tapped row. The constructor stores the list and calls initUI, which finds the views, fills them
 * through initData and then attaches this object as click listener only to rows whose entry holds
 * a book. The views are filled once; no public method refills them, while onClick reads the same
 * stored list on each tap. Row n shows and opens list entry n.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BoutiqueNewRankAdapter implements View.OnClickListener {
	private Activity context;
	private View newRankV;
	private TextView recommand1NameTv;
	private TextView recommand2NameTv;
	private TextView recommand3NameTv;
	private TextView recommand4NameTv;
	private TextView recommand5NameTv;
	private TextView recommand1FtypeTv;
	private TextView recommand2FtypeTv;
	private TextView recommand3FtypeTv;
	private TextView recommand4FtypeTv;
	private TextView recommand5FtypeTv;
	private TextView recommand1AuthorTv;
	private TextView recommand2AuthorTv;
	private TextView recommand3AuthorTv;
	private TextView recommand4AuthorTv;
	private TextView recommand5AuthorTv;
	private View recommand1V;
	private View recommand2V;
	private View recommand3V;
	private View recommand4V;
	private View recommand5V;

	private List<BookInfo> bookInfoList;

	/**
	 * The list must not be null: initUI runs at once and every getter calls size() on it.
	 */
	public BoutiqueNewRankAdapter(Activity context, View newRankV, List<BookInfo> bookList) {
		super();
		this.context = context;
		this.newRankV = newRankV;
		this.bookInfoList = bookList;
		initUI();
	}

	private void initUI() {
		recommand1V = newRankV.findViewById(R.id.lo_newrank_1);
		recommand2V = newRankV.findViewById(R.id.lo_newrank_2);
		recommand3V = newRankV.findViewById(R.id.lo_newrank_3);
		recommand4V = newRankV.findViewById(R.id.lo_newrank_4);
		recommand5V = newRankV.findViewById(R.id.lo_newrank_5);
		recommand1NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_1_book_name);
		recommand2NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_2_book_name);
		recommand3NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_3_book_name);
		recommand4NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_4_book_name);
		recommand5NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_5_book_name);
		recommand1FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_1_kind);
		recommand2FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_2_kind);
		recommand3FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_3_kind);
		recommand4FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_4_kind);
		recommand5FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_5_kind);
		recommand1AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_1_author);
		recommand2AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_2_author);
		recommand3AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_3_author);
		recommand4AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_4_author);
		recommand5AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_5_author);

		// Texts are filled before listeners are attached; both steps read the list stored by the
		// constructor.
		initData();
		recommand1V.setOnClickListener(getListener(0));
		recommand2V.setOnClickListener(getListener(1));
		recommand3V.setOnClickListener(getListener(2));
		recommand4V.setOnClickListener(getListener(3));
		recommand5V.setOnClickListener(getListener(4));
	}

	private void initData() {
		recommand1FtypeTv.setText(getType(0));
		recommand2FtypeTv.setText(getType(1));
		recommand3FtypeTv.setText(getType(2));
		recommand4FtypeTv.setText(getType(3));
		recommand5FtypeTv.setText(getType(4));
		recommand1NameTv.setText(getName(0));
		recommand2NameTv.setText(getName(1));
		recommand3NameTv.setText(getName(2));
		recommand4NameTv.setText(getName(3));
		recommand5NameTv.setText(getName(4));
		recommand1AuthorTv.setText(getAuthor(0));
		recommand2AuthorTv.setText(getAuthor(1));
		recommand3AuthorTv.setText(getAuthor(2));
		recommand4AuthorTv.setText(getAuthor(3));
		recommand5AuthorTv.setText(getAuthor(4));

	}

	/**
	 * Each getter returns an empty string when the list has fewer than i + 1 entries or entry i is
	 * null.
	 */
	private String getAuthor(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Author : "";
	}

	private String getName(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName : "";
	}

	/**
	 * Wraps the category in brackets, so category X becomes "[X]"; string concatenation renders a
	 * null category as [null].
	 */
	private String getType(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? "[" + bookInfoList.get(i).FtypeName + "]" : "";
	}

	// Only entries that hold a book are clickable
	private View.OnClickListener getListener(int i) {
		// For a missing entry this passes null to setOnClickListener, so that row gets no listener
		// from this class.
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? this : null;
	}

	@Override
	public void onClick(View v) {
		// Index stays 0 for an unknown view id, and no event is logged in that case.
		int index = 0;
		switch (v.getId()) {
		case R.id.lo_newrank_1:
			MobclickAgent.onEvent(context, "bou_rank", "first");
			index = 0;
			break;
		case R.id.lo_newrank_2:
			MobclickAgent.onEvent(context, "bou_rank", "second");
			index = 1;
			break;
		case R.id.lo_newrank_3:
			MobclickAgent.onEvent(context, "bou_rank", "third");
			index = 2;
			break;
		case R.id.lo_newrank_4:
			MobclickAgent.onEvent(context, "bou_rank", "fourth");
			index = 3;
			break;
		case R.id.lo_newrank_5:
			MobclickAgent.onEvent(context, "bou_rank", "fifth");
			index = 4;
			break;
		}

		// Bounds and null are checked again even though listeners sit only on filled rows, so a
		// tap never reads past the list; the detail screen receives the entry as the bookInfo
		// extra.
		if (bookInfoList != null && bookInfoList.size() > index && bookInfoList.get(index) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
