/*
 * Fills the two-book hot/new section of the boutique page from list entries 3 and 4, and opens the
 * detail screen of the tapped book. The constructor finds the views inside the given root, sizes
 * both covers from the screen width and registers the two blocks for clicks. initData stores the
 * list and writes names, intros, type-author lines and covers, and onClick maps each block back to
 * its index. Taps open nothing until initData has stored a list holding that entry.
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
 * <br>类描述:精品页热点新书Adapter
 * 
 */
public class BoutiqueHotNewAdapter implements View.OnClickListener
{
	/**
	 * Screen width in pixels, set before initUI, which sizes the covers from it.
	 */
	int width;

	private Activity context;
	
	private View hotNewV;
	
	private View recommand1V;

	private View recommand2V;

	private ImageView recomand1Iv;

	private ImageView recomand2Iv;

	private TextView recommand1NameTv;

	private TextView recommand2NameTv;
	
	private TextView typeTv1;

	private TextView typeTv2;

	private TextView recommand1DetailTv;

	private TextView recommand2DetailTv;
	
	private List<BookInfo> bookInfoList;

	/**
	 * Image loader for both covers, with the placeholder and failure drawables configured once in
	 * the constructor.
	 */
	private FinalBitmap fb;
	
	public BoutiqueHotNewAdapter(Activity context,View view) 
	{
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.hotNewV = view;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI()
	{		
		recommand1V = hotNewV.findViewById(R.id.lo_boutique_hot_1);
		recommand2V = hotNewV.findViewById(R.id.lo_boutique_hot_2);
		
		recomand1Iv = (ImageView) hotNewV.findViewById(R.id.iv_index_hot);
		recomand2Iv = (ImageView) hotNewV.findViewById(R.id.iv_index_hot_2);
		
		recommand1NameTv = (TextView) hotNewV.findViewById(R.id.tv_index_hot_name_1);	
		recommand2NameTv = (TextView) hotNewV.findViewById(R.id.tv_index_hot_name_2);

		typeTv1 = (TextView) hotNewV.findViewById(R.id.tv_index_hot_type_1);
		typeTv2 = (TextView) hotNewV.findViewById(R.id.tv_index_hot_type_2);
		
		recommand1DetailTv = (TextView) hotNewV.findViewById(R.id.tv_index_hot_intro_1);	
		recommand2DetailTv = (TextView) hotNewV.findViewById(R.id.tv_index_hot_intro_2);
		
		
		// A quarter of the screen wide at a 3:4 shape, with the integer division first: width 720
		// gives 180 by 240.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;
				
		// Both covers share this one LayoutParams object, so they always have the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
			
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);


		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);

	}

	/**
	 * Only list indexes 3 and 4 are shown here. A missing or null entry leaves its slot empty.
	 */
	public void initData(List<BookInfo> bookList)
	{
		this.bookInfoList = bookList;
		try
		{
			recommand1NameTv.setText(getName(3));//下标为3开始
			recommand2NameTv.setText(getName(4));
			recommand1DetailTv.setText(getDetail(3));//下标为3开始
			recommand2DetailTv.setText(getDetail(4));
			typeTv1.setText(getAuthor(3));
			typeTv2.setText(getAuthor(4));
			// A missing or null entry passes an empty URL to the loader.
			fb.display(recomand1Iv, bookInfoList.size() > 3 && bookInfoList.get(3) != null ? bookInfoList.get(3).Webface : "");
			fb.display(recomand2Iv, bookInfoList.size() > 4 && bookInfoList.get(4) != null ? bookInfoList.get(4).Webface : "");

		}catch (Exception e)
		{
			// A failure, such as a null list, stops the remaining updates; views already set keep
			// their new values.
			e.printStackTrace();
		}
	}
	
	private String getName(int i)
	{
		return bookInfoList.size() > i && bookInfoList.get(i)!=null ? bookInfoList.get(i).BookName :"";
	}
	
	/**
	 * Unlike the female section's ranking rows, this section always shows the Detail field.
	 */
	private String getDetail(int i){
		if (bookInfoList.size() > i)
		{
			BookInfo book = bookInfoList.get(i);
			if (book!=null)
			{
				return book.Detail;
			}
			
		}
		return "";
	}
	
	/**
	 * Uses the same "type | author" format as the female section: FtypeName, then " | ", then
	 * Author.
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
	
	@Override
	public void onClick(View v)
	{
		// Defaults to 3, the first block's index; only the two blocks registered in initUI call
		// this method.
		int i = 3;
		switch (v.getId())
		{
			case R.id.lo_boutique_hot_1://下标为3开始
				// Sends the Umeng "bou_hot" event, labelled by block.
				MobclickAgent.onEvent(context, "bou_hot", "first");
				i = 3;
				break;
			case R.id.lo_boutique_hot_2:
				MobclickAgent.onEvent(context, "bou_hot", "second");
				i = 4;
				break;
			default:
				break;
		}
		
		//判断下标不为空的情况下才能点击
		if(bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i)!=null)
		{
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			// Uses the same request code 32021 as the other detail launches; the transition call
			// must follow immediately to apply to this launch.
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
		
	}
}
