/*
 * Not a list adapter: it wires an already-inflated view holding two advert images and a "more"
 * button, sizes the images side by side, loads their pictures from a TopicInfo and opens
 * WebActivity on a tap. The constructor finds and sizes the views, and initData supplies the data.
 * Taps before initData, or on an image with no entry, open nothing.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.TopicInfo;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.WebActivity;
import com.umeng.analytics.MobclickAgent;

public class BoutiqueAdviceAdapter implements android.view.View.OnClickListener {

	private ImageView tv_advice_one;
	private ImageView tv_advice_two;
	private View adviceView;
	int width;
	private FinalBitmap fb;
	private TopicInfo advices;
	private LinearLayout adv_more;
	private Activity context;
	TopicInfo topicInfo;

	public BoutiqueAdviceAdapter(Activity context, View adviceView) {
		this.context = context;
		this.adviceView = adviceView;
		// Full screen width in pixels, used to size the two images in initUI.
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI() {
		tv_advice_one = (ImageView) adviceView.findViewById(R.id.tv_advice_one);
		tv_advice_two = (ImageView) adviceView.findViewById(R.id.tv_advice_two);
		adv_more = (LinearLayout) adviceView.findViewById(R.id.bt_index_adv_more);
		tv_advice_one.setOnClickListener(this);
		tv_advice_two.setOnClickListener(this);
		adv_more.setOnClickListener(this);
		// Subtracts the margins and the gap between the images, then halves the result. If the
		// three dimensions came to 48, 24 and 48 px on a 1080 px screen, each image would be (1080
		// − 120) / 2 = 480 px wide.
		int iv_width = (width - context.getResources().getDimensionPixelSize(R.dimen.dp_16)
				- context.getResources().getDimensionPixelSize(R.dimen.dp_8) - context.getResources()
				.getDimensionPixelSize(R.dimen.dp_16)) / 2;
		// The height is half the width, 240 for that example, and FIT_XY stretches each picture to
		// fill that 2:1 box.
		int iv_height = iv_width / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iv_width, iv_height);
		tv_advice_one.setLayoutParams(layoutParams);
		tv_advice_two.setLayoutParams(layoutParams);
		tv_advice_one.setScaleType(ImageView.ScaleType.FIT_XY);
		tv_advice_two.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public void initData(TopicInfo advices) {
		this.advices = advices;
		fb.display(tv_advice_one, getPic(0));
		fb.display(tv_advice_two, getPic(1));
	}

	/**
	 * Returns "" when there is no data, no entry at index i or a null entry, so the image loader
	 * always gets a non-null string.
	 */
	private String getPic(int i) {
		if (advices == null || advices.list == null) {
			return "";
		}
		if (advices.list.size() > i && advices.list.get(i) != null) {
			return advices.list.get(i).imgurl;
		} else {
			return "";
		}

	}

	@Override
	public void onClick(View v) {
		if (advices == null || advices.list == null) {

			return;
		}
		String url = "";
		String title = "";
		switch (v.getId()) {
			case R.id.tv_advice_one:
				// An image with no entry behind it (see getPic) opens nothing.
				if (advices.list.size() < 1 || advices.list.get(0) == null) {
					return;
				}
				// Records a Umeng analytics event under "bou_activity", labelled "first" here and
				// "two" for the second image.
				MobclickAgent.onEvent(context, "bou_activity", "first");
				url = advices.list.get(0).url;
				title = advices.list.get(0).title;
				break;
			case R.id.tv_advice_two:
				if (advices.list.size() < 2 || advices.list.get(1) == null) {
					return;
				}
				MobclickAgent.onEvent(context, "bou_activity", "two");
				url = advices.list.get(1).url;
				title = advices.list.get(1).title;
				break;
			case R.id.bt_index_adv_more:
				// With no "more" entry, url stays "", and a null URL from that entry is turned
				// into "" too.
				if (advices.more != null) {
					url = advices.more.url;
					title = advices.more.title;
				}
				url = (url == null ? "" : url);
				break;
			default:
				break;
		}
		if (context == null || advices == null) {
			return;
		}
		// Opens WebActivity with the INDEX_ADVICE page id and the chosen url and title, then plays
		// the slide-in transition.
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("pageid", WebViewPage.INDEX_ADVICE);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

	}
}
