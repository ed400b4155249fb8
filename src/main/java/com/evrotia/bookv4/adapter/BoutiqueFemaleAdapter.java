/*
 * Fills the female recommendation and weekly ranking section of the boutique page from a list of
 * BookInfo, and opens a book's detail screen when one of its blocks is tapped. The constructor
 * finds every view inside the root view it is given, sizes the two covers from the screen width
 * and registers itself as the click listener of six blocks. initData stores the list and writes
 * names, intros, type-author lines, covers and hit counts from fixed list indexes. onClick maps
 * the tapped block back to the same index. Taps open nothing until initData has stored a list with
 * an entry at that index.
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

/**
 * 
 * <br>类描述:精品页女生推荐与周排行Adapter
 * 
 */
public class BoutiqueFemaleAdapter implements View.OnClickListener
{
	/**
	 * Screen width in pixels, read once in the constructor; initUI derives both cover sizes from
	 * it, so it must be set before initUI runs.
	 */
	int width;

	private Activity context;
	
	/**
	 * Root view of the section; initUI looks up every child view inside it, and the setters in
	 * initUI throw if one of the ids is absent from this layout.
	 */
	private View fefemaleV;
	
	private View recommand1V;
	
	private View recommand1VNew;

	private View recommand2V;

	private View recommand3V;

	private View recommand4V;

	private View recommand5V;

	private ImageView recomand1Iv;

	private ImageView recomand2Iv;

	private TextView recommand1NameTvNew;
	
	private TextView recommand1NameTv;

	private TextView recommand2NameTv;

	private TextView recommand3NameTv;

	private TextView recommand4NameTv;

	private TextView recommand5NameTv;

	private TextView typeTv1;

	private TextView typeTv2;

	private TextView recommand1DetailTv;

	private TextView recommand1DetailTvNew;
	
	private TextView recommand2DetailTv;

	private TextView recommand3DetailTv;

	private TextView recommand4DetailTv;

	private TextView recommand5DetailTv;

	/**
	 * Last list given to initData; the text helpers and onClick both read entries from it by
	 * position.
	 */
	private List<BookInfo> bookInfoList;

	/**
	 * Image loader shared by both covers; the placeholder and failure drawables are configured
	 * once in the constructor, before any display call.
	 */
	private FinalBitmap fb;
	
	private TextView tv_index_female_count_2;//女生周排行的数量
	
	private TextView tv_index_female_count_3;
	
	private TextView tv_index_female_count_4;
	
	private TextView tv_index_female_count_5;

	
	public BoutiqueFemaleAdapter(Activity context,View view) 
	{
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.fefemaleV = view;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI()
	{		
		tv_index_female_count_2 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_2);
		tv_index_female_count_3 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_3);
		tv_index_female_count_4 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_4);
		tv_index_female_count_5 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_5);

		recommand1VNew = fefemaleV.findViewById(R.id.lo_boutique_female_new);
		recommand1V = fefemaleV.findViewById(R.id.lo_boutique_female_1);
		recommand2V = fefemaleV.findViewById(R.id.lo_boutique_female_2);
		recommand3V = fefemaleV.findViewById(R.id.lo_boutique_female_3);
		recommand4V = fefemaleV.findViewById(R.id.lo_boutique_female_4);
		recommand5V = fefemaleV.findViewById(R.id.lo_boutique_female_5);

		recomand1Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_female);
		recomand2Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_female_new);

		recommand1NameTvNew = (TextView) fefemaleV.findViewById(R.id.tv_index_female_name_new);
		recommand1NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_name_1);
		recommand2NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_2);
		recommand3NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_3);
		recommand4NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_4);
		recommand5NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_5);

		typeTv1 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_type_1);
		typeTv2 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_type_2);

		recommand1DetailTvNew = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_new);
		recommand1DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_1);
		recommand2DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_2);
		recommand3DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_3);
		recommand4DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_4);
		recommand5DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_5);
			
		// The cover is a quarter of the screen wide with a 3:4 shape, and the integer division
		// runs before the multiply: width 1080 gives 270 by 360, and width 1084 gives 271 by 360
		// because 271 / 3 truncates to 90.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;
				
		// Both covers receive this one LayoutParams object, so they always share the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
			
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);

		// All six blocks share this listener; onClick tells them apart by view id.
		recommand1VNew.setOnClickListener(this);
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
		recommand3V.setOnClickListener(this);
		recommand4V.setOnClickListener(this);
		recommand5V.setOnClickListener(this);
	}

	/**
	 * Maps list indexes to slots. Index 0 fills the first block, index 1 the "new" recommend
	 * block, and indexes 2 to 5 the weekly ranking rows. The text helpers return "" for missing or
	 * null entries, and so do the covers. A null list throws on the first line and nothing is
	 * updated.
	 */
	public void initData(List<BookInfo> bookList)
	{
		this.bookInfoList = bookList;
		try
		{
			recommand1NameTvNew.setText(getName(1));//女生推介
			
			recommand1NameTv.setText(getName(0));//第一个位置
			
			recommand2NameTv.setText(getName(2));//女生周排行
			recommand3NameTv.setText(getName(3));
			recommand4NameTv.setText(getName(4));
			recommand5NameTv.setText(getName(5));

			recommand1DetailTvNew.setText(getDetail(1));//女生推荐
			
			recommand1DetailTv.setText(getDetail(0));//第一个位置
			
			recommand2DetailTv.setText(getDetail(2));//女生周排行
			recommand3DetailTv.setText(getDetail(3));
			recommand4DetailTv.setText(getDetail(4));
			recommand5DetailTv.setText(getDetail(5));

			// Only the two cover blocks get a type-author line, from indexes 0 and 1.
			typeTv1.setText(getAuthor(0));
			typeTv2.setText(getAuthor(1));
			fb.display(recomand1Iv, bookInfoList.size() > 0 && bookInfoList.get(0) != null ? bookInfoList.get(0).Webface : "");
			fb.display(recomand2Iv, bookInfoList.size() > 1 && bookInfoList.get(1) != null ? bookInfoList.get(1).Webface : "");
			// Each ranking row shows the entry's Wapallhit value followed by the
			// book_search_tip_right string; a missing entry leaves only the suffix text, because
			// getHitCount returns "".
			tv_index_female_count_2.setText(getHitCount(2) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_female_count_3.setText(getHitCount(3) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_female_count_4.setText(getHitCount(4) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_female_count_5.setText(getHitCount(5) + context.getResources().getString(R.string.book_search_tip_right));

		}catch (Exception e)
		{
			// An exception stops the remaining updates: views set before the failing call keep
			// their new values, and the rest keep whatever they showed before.
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the "type | author" line from FtypeName and Author; for example, FtypeName "Romance"
	 * and Author "A" give "Romance | A". A null field prints as "null" through string
	 * concatenation.
	 */
	private String getAuthor(int i)
	{
		if (bookInfoList.size() > i)
		{
			BookInfo book = bookInfoList.get(i);
			if (book!=null)
			{
				return book.FtypeName + " | " + book.Author;
			}
			
		}
		return "";
	}
	
	/**
	 * Returns the raw Wapallhit string for a ranking row; callers append the unit text.
	 */
	private String getHitCount(int i){
		return bookInfoList.size() > i && bookInfoList.get(i)!=null ? bookInfoList.get(i).Wapallhit :"";
	}
	
	private String getName(int i)
	{
		return bookInfoList.size() > i && bookInfoList.get(i)!=null ? bookInfoList.get(i).BookName :"";
	}
	
	/**
	 * The two cover blocks (indexes 0 and 1) show the Detail text, while the ranking rows (indexes
	 * 2 to 5) show the recommend field instead.
	 */
	private String getDetail(int i){
		if (i == 0 || i == 1) {
			return bookInfoList.size() > i && bookInfoList.get(i)!=null ? bookInfoList.get(i).Detail :"";
		}else {
			return bookInfoList.size() > i && bookInfoList.get(i)!=null ? bookInfoList.get(i).recommend :"";
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Starts at 0, so an id outside the switch would fall back to the first entry; only the
		// six blocks registered in initUI reach this method.
		int index = 0;
		switch (v.getId())
		{
			case R.id.lo_boutique_female_1:
				// Each block sends the "bou_woman" Umeng event with an ordinal label that follows
				// list index order, so "second" belongs to the new block at index 1.
				MobclickAgent.onEvent(context, "bou_woman", "first");
				index = 0;
				break;
			case R.id.lo_boutique_female_new: //女生推介
				MobclickAgent.onEvent(context, "bou_woman", "second");
				index = 1;
				break;
			case R.id.lo_boutique_female_2://第一个
				MobclickAgent.onEvent(context, "bou_woman", "third");
				index = 2;
				break;
			case R.id.lo_boutique_female_3:
				MobclickAgent.onEvent(context, "bou_woman", "fourth");
				index = 3;
				break;
			case R.id.lo_boutique_female_4:
				MobclickAgent.onEvent(context, "bou_woman", "fifth");
				index = 4;
				break;
			case R.id.lo_boutique_female_5:
				MobclickAgent.onEvent(context, "bou_woman", "sixth");
				index = 5;
				break;
			default:
				break;
		}
		
		//判断下标不为空的情况下才能点击
		if(bookInfoList != null && bookInfoList.size() > index && bookInfoList.get(index)!=null)
		{
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			// Started for a result with request code 32021, the same code used by every detail
			// launch in these adapters, so the host activity cannot tell the sections apart by
			// code. The transition call below must follow startActivity immediately to apply to
			// this launch.
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
