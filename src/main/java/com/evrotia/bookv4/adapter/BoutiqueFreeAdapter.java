/*
 * Binds a boutique book section as a RecyclerView.ViewHolder. The section is a grid of books fed
 * to BoutiqueGridAdapter, plus a header whose labels depend on type. setBookList or updateBooks
 * supplies the list that both the grid and the click handlers read. A click logs an analytics
 * event chosen by type and opens BookDetailActivity for a result with request code 32021.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.DollGridView;

import java.io.Serializable;
import java.util.List;

import unnamed.BookInfo;
import unnamed.BookListResult;
import unnamed.BoutiqueGridAdapter;
import unnamed.ScreenUtil;
import unnamed.StatsUtil;

/**
 * 精品列表
 */
public class BoutiqueFreeAdapter extends  RecyclerView.ViewHolder implements View.OnClickListener {
	private  Activity activity;
	private View rootView;
	/**
	 * Null until setBookList or updateBooks runs; initViews builds the grid adapter with it while
	 * it is still null.
	 */
	private List<BookInfo> bookList;
	private ImageView indexImage;
	private TextView discountView1;
	private TextView discountView2;
	private TextView titleView;
	/**热门*/
	private DollGridView gridView;
	private BoutiqueGridAdapter gridAdapter;

	/**分类*/
	private int type = 0;
	int screenWidth;
	/**
	 * type selects the analytics event names and the header labels; it is fixed for the life of
	 * the holder.
	 */
	public BoutiqueFreeAdapter(Activity act, View root, int type) {
		super(root);
		activity = act;
		rootView = root;
		this.type = type;
		screenWidth = ScreenUtil.getInstance(activity).getScreenWidth();
		initViews();
	}

	private void initViews() {
		gridView = (DollGridView) rootView.findViewById(R.id.gr_bookself);
		// Receives the list as it is at construction, which is null; later lists reach the grid
		// adapter through setBookList or updateBooks.
		gridAdapter = new BoutiqueGridAdapter(activity, bookList, type);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// Types 0 to 3 each pick an analytics event; any other type logs nothing but
					// still opens the book.
					if (type == 0)
						StatsUtil.onEvent(activity, "click_boutique_free");
					else if (type == 1)
						StatsUtil.onEvent(activity, "click_male_sale");
					else if (type == 2)
						StatsUtil.onEvent(activity, "click_female_sale");
					else if (type == 3)
						StatsUtil.onEvent(activity, "click_all_sale");
					Intent intent = new Intent();
					// The index comes from the grid, so bookList must hold the same books that the
					// grid shows.
					intent.putExtra("bookInfo", (Serializable) bookList.get(index));
					intent.setClass(activity, BookDetailActivity.class);
					// Request code 32021 is also used by onClick, so the activity's result handler
					// receives the same code from both paths.
					activity.startActivityForResult(intent, 32021);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
			}

		});

		indexImage = (ImageView) rootView.findViewById(R.id.tv_index_free);
		titleView = (TextView) rootView.findViewById(R.id.tv_hot_title);
		discountView1 = (TextView) rootView.findViewById(R.id.tv_discount1);
		discountView2 = (TextView) rootView.findViewById(R.id.tv_discount2);

		// 计算出图标的宽高
		int width = screenWidth / 4 / 3;

		// Any positive type replaces the hot title with the two discount labels; type 0 keeps the
		// visibility set by the layout.
		if (type > 0) {
			titleView.setVisibility(View.GONE);
			discountView1.setVisibility(View.VISIBLE);
			discountView2.setVisibility(View.VISIBLE);
		}

	}

	public void setBookList(List<BookInfo> list) {
		bookList = list;
		gridAdapter.setBookList(bookList);
	}

	/**
	 * 更新页面数据
	 */
	public void updateBooks(BookListResult list) {
		// A null or empty result list is ignored and the books already shown stay; the result
		// object itself must not be null.
		if (list.list != null && list.list.size() > 0) {
			bookList = list.list;
			gridAdapter.setBookList(bookList);
		}

	}


	/**
	 * 返回书籍封面
	 *
	 * @param position
	 */
	private String getCoverUrl(int position) {
		if (bookList.size() > position && bookList.get(position) != null) {
			return bookList.get(position).Webface;
		} else {
			return "";
		}
	}

	/**
	 * 返回书名
	 *
	 * @param position
	 */
	private String getBookName(int position) {
		if (bookList.size() > position && bookList.get(position) != null) {
			return bookList.get(position).BookName;
		} else {
			return "";
		}
	}

	/**
	 * 返回类型和作者
	 *
	 * @param position
	 */
	private String getCategoryAuthor(int position) {
		if (bookList.size() > position) {
			BookInfo book = bookList.get(position);
			if (book != null)
				return book.FtypeName + " | " + book.Author;
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Maps the three header views to books 0, 1 and 2. Type 1 logs under click_boutique_all
		// and every other type under click_boutique_publish, labelled first, second or third. Any
		// other id logs nothing and keeps index 0.
		int index = 0;
		switch(v.getId()){
			case R.id.iv_index_linearL1:
				if (type == 1)
					StatsUtil.onLabeledEvent(activity, "click_boutique_all", "first");
				else
					StatsUtil.onLabeledEvent(activity, "click_boutique_publish", "first");
				break;
			case R.id.iv_index_linearL2:
				if (type == 1)
					StatsUtil.onLabeledEvent(activity, "click_boutique_all", "second");
				else
					StatsUtil.onLabeledEvent(activity, "click_boutique_publish", "second");
				index = 1;
				break;
			case R.id.iv_index_linearL3:
				if (type == 1)
					StatsUtil.onLabeledEvent(activity, "click_boutique_all", "third");
				else
					StatsUtil.onLabeledEvent(activity, "click_boutique_publish", "third");
				index = 2;
				break;
		}
			// Opens the book only when the list has an entry at that index and the entry is
			// non-null.
			if(bookList != null && bookList.size() > index && bookList.get(index) != null) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", bookList.get(index));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}

	}
}
