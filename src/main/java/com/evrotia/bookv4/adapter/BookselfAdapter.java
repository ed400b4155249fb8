/*
 * Shows the bookshelf as one item_book_collection row per BookInfo, with a delete mode
 * (showCheckBox) and a position-keyed checkMap that the caller sets before refreshing. The last
 * position is drawn as the "add" tile: its content area is hidden and the add layout, wired to the
 * click listener passed in, shows unless delete mode is on. Update text depends on Status and on
 * whether dependType marks the book as native. Covers load through FinalBitmap, and in the
 * single_book build the built-in book's cover falls back to an image bundled in assets.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class BookselfAdapter extends BaseAdapter {
	private static final String TAG = BookselfAdapter.class.getSimpleName();

	/** 是否显示删除框 **/
	public boolean showCheckBox = false;
	/**
	 * Keyed by list position, not by book. A missing key counts as unchecked, and a key refers to
	 * whatever book sits at that position.
	 */
	public Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	private Context context;
	private List<BookInfo> bookList;// 书籍列表
	private FinalBitmap finalBitmap;
	private String nolabel = "";
	private String newMenu = "";
	private String pageName = "com.evrotia.nativereaderplugin";
	private View.OnClickListener onClickListener;
	/**
	 * Loaded on the first single_book cover bind and then kept, like the two bitmaps below, which
	 * are decoded at most once after a successful decode.
	 */
	private BookInfo singleBook;// 单本书籍版本内置的书籍
	private Bitmap singleLoadFailBitmap;
	private Bitmap singleLoadingBitmap;

	/**
	 * Sets the loading and failure images for every ordinary cover, and reads the two label
	 * strings once.
	 */
	public BookselfAdapter(Context context, List<BookInfo> bookList, View.OnClickListener onClickListener) {
		this.context = context;
		this.bookList = bookList;
		this.onClickListener = onClickListener;
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.img_default_failed);
		finalBitmap.configLoadingImage(R.drawable.img_default);
		nolabel = context.getResources().getString(R.string.no_label);
		newMenu = context.getResources().getString(R.string.newest);
	}

	/**
	 * Copies into a new ArrayList, so later changes to the caller's list do not reach the adapter
	 * until setData is called again.
	 */
	public void setData(List<BookInfo> bookList) {
		this.bookList = new ArrayList<BookInfo>();
		this.bookList.addAll(bookList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converseView, ViewGroup parent) {

		LogUtils.debug(TAG, "position:" + position);

		final ViewHold viewHold;
		// The add listener is set only when a row is inflated, since it does not depend on
		// position.
		if (converseView == null) {
			viewHold = new ViewHold();
			converseView = LayoutInflater.from(context).inflate(R.layout.item_book_collection, null);
			viewHold.bookNameTv = (TextView) converseView.findViewById(R.id.tv_collection_bookname);
			viewHold.deleteCb = (CheckBox) converseView.findViewById(R.id.cb_collection_delete);
			viewHold.update_status = (ImageView) converseView.findViewById(R.id.update_status);
			viewHold.Webface = (ImageView) converseView.findViewById(R.id.Webface);
			viewHold.currentRead = (TextView) converseView.findViewById(R.id.currentRead);
			viewHold.updateMenu = (TextView) converseView.findViewById(R.id.updateMenu);
			viewHold.newest = (TextView) converseView.findViewById(R.id.newest);
			viewHold.comment_star = (ImageView) converseView.findViewById(R.id.comment_star);
			viewHold.Webface_item_bg = (ImageView) converseView.findViewById(R.id.Webface_item_bg);
			viewHold.add = (RelativeLayout) converseView.findViewById(R.id.add);
			viewHold.add.setOnClickListener(onClickListener);
			viewHold.lo_iv_list_content = (LinearLayout) converseView.findViewById(R.id.lo_iv_list_content);
			converseView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) converseView.getTag();
		}

		BookInfo bookInfo = bookList.get(position);

		boolean isNative = false;

		// Any non-zero dependType counts as native, which blanks the update text below unless
		// Status is 2.
		if (bookInfo.dependType != 0) {
			isNative = true;
		}
		if (showCheckBox) {
			viewHold.deleteCb.setVisibility(View.VISIBLE);
			viewHold.Webface_item_bg.setVisibility(View.VISIBLE);
		} else {
			viewHold.deleteCb.setVisibility(View.GONE);
			viewHold.Webface_item_bg.setVisibility(View.GONE);
		}

		// A checked entry gets the _CC000000 overlay colour. An unchecked or absent entry gets
		// _66000000 and an unticked box, so a recycled row never keeps a stale tick.
		if (checkMap.containsKey(position)) {
			if (checkMap.get(position)) {
				viewHold.Webface_item_bg.setBackgroundColor(context.getResources().getColor(R.color._CC000000));
				viewHold.deleteCb.setChecked(checkMap.get(position));
			} else {
				viewHold.deleteCb.setChecked(false);
				viewHold.Webface_item_bg.setBackgroundColor(context.getResources().getColor(R.color._66000000));
			}

		} else {
			viewHold.deleteCb.setChecked(false);
			viewHold.Webface_item_bg.setBackgroundColor(context.getResources().getColor(R.color._66000000));
		}

		viewHold.bookNameTv.setText(bookInfo.BookName);
		// An empty currentMenu shows the no_label string instead.
		if (StringUtils.isEmpty(bookInfo.currentMenu)) {
			viewHold.currentRead.setText(nolabel);

		} else {
			viewHold.currentRead.setText(bookInfo.currentMenu);
		}
		// dependType 2 hides the current-chapter line; other books show it again in a reused row.
		if (bookInfo.dependType == 2) {
			viewHold.currentRead.setVisibility(View.GONE);

		} else {
			viewHold.currentRead.setVisibility(View.VISIBLE);
		}

		// Status 2 shows the "newest" label and NewMenu whenever NewMenu is non-empty. Otherwise a
		// native book is always blank: Status 1 with dependType 1 and NewMenu "X" shows nothing,
		// while dependType 0 would show "X".
		if (bookInfo.Status == 2) {

			if (!StringUtils.isEmpty(bookInfo.NewMenu)) {
				viewHold.newest.setText(newMenu);
				viewHold.updateMenu.setText(bookInfo.NewMenu);
			} else {
				viewHold.updateMenu.setText("");
				viewHold.newest.setText("");
			}

		} else {
			if (isNative) {
				viewHold.updateMenu.setText("");
				viewHold.newest.setText("");
			} else {
				if (!StringUtils.isEmpty(bookInfo.NewMenu)) {
					viewHold.newest.setText(newMenu);
					viewHold.updateMenu.setText(bookInfo.NewMenu);
				} else {
					viewHold.updateMenu.setText("");
					viewHold.newest.setText("");
				}

			}
		}

		// Only the last position becomes the add tile, clickable and with its content area, star
		// and chapter text cleared. Every other row hides the add layout and is not clickable,
		// which undoes a reused add tile.
		if (position != getCount() - 1) {
			viewHold.lo_iv_list_content.setVisibility(View.VISIBLE);

			viewHold.add.setVisibility(View.GONE);
			converseView.setClickable(false);
		} else {
			viewHold.currentRead.setText("");
			converseView.setClickable(true);
			viewHold.comment_star.setVisibility(View.GONE);
			viewHold.add.setVisibility(View.VISIBLE);
			viewHold.lo_iv_list_content.setVisibility(View.GONE);
			// In delete mode the add tile is hidden as well.
			viewHold.add.setVisibility(showCheckBox ? View.GONE : View.VISIBLE);
		}

		// 更新状态
		if (bookInfo.IsNewUpdate == 0) {
			viewHold.update_status.setVisibility(View.GONE);

		} else {
			viewHold.update_status.setVisibility(View.VISIBLE);

		}

		// An empty cover URL uses default_book and skips FinalBitmap.
		if (StringUtils.isEmpty(bookInfo.Webface)) {

			viewHold.Webface.setImageResource(R.drawable.default_book);

		} else {

			// The version_type string picks the path: only the single_book build treats one
			// built-in book specially.
			if (context.getString(R.string.version_type).equals("single_book")) {
				// 单本书籍版本
				if (singleBook == null) {
					BookInfoUtil bookInfoUtil = new BookInfoUtil();
					singleBook = bookInfoUtil.getAssets(context);
				}
				// For the built-in book the loading image is img_default and the failure image is
				// "<BookId>/bookpic.jpg" from assets. If opening the asset throws, the trace is
				// printed, the failure bitmap stays null and the asset is tried again on the next
				// bind.
				if (bookList.get(position).BookId == singleBook.BookId) {
					if (singleLoadingBitmap == null) {
						singleLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.img_default);
					}

					try {

						if (singleLoadFailBitmap == null) {
							InputStream in = context.getAssets().open(singleBook.BookId + "/bookpic.jpg");
							singleLoadFailBitmap = BitmapFactory.decodeStream(in);
							in.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					finalBitmap.display(viewHold.Webface, bookInfo.Webface, singleLoadingBitmap, singleLoadFailBitmap,
							false);

				} else {
					// Every other book uses the images configured in the constructor.
					finalBitmap.display(viewHold.Webface, bookInfo.Webface);
				}

			} else {

				finalBitmap.display(viewHold.Webface, bookInfo.Webface);
			}

		}
		return converseView;
	}

	/**
	 * Per-row view references stored in the row's tag.
	 */
	private class ViewHold {// 书籍标签
		TextView bookNameTv;
		TextView currentRead;
		TextView newest;
		TextView updateMenu;
		ImageView comment_star;
		CheckBox deleteCb;// 删除按钮
		ImageView update_status;
		ImageView Webface;
		ImageView Webface_item_bg;
		RelativeLayout add;
		LinearLayout lo_iv_list_content;
	}

}
