/*
 * A RecyclerView row that shows four equally sized keyword labels, filled from the BookName of a
 * section's first four entries. A tap on a label is routed by that entry's type field to search, a
 * web page, book detail, the month area or month detail. The constructor reads the screen width
 * before initViews, because the label size is derived from it. bindSection replaces bookList only
 * when the section has entries, and onClick reads that same list.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.WebActivity;

import java.util.List;

import unnamed.AnalyticsHelper;
import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.MonthDetailArgs;
import unnamed.ScreenHelper;

public class BoutiqueKeywordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View rootView;
    private Activity activity;

    /**
     * Null until bindSection receives a non-empty list; onClick checks for null before use.
     */
    private List<BookInfo> bookList;
    private TextView moreButton;
    private TextView keyword1View;
    private TextView keyword2View;
    private TextView keyword3View;
    private TextView keyword4View;

    int screenWidth;
    private TextView hotTitle;

    public BoutiqueKeywordViewHolder(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
        this.rootView = rootView;
        screenWidth = ScreenHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        hotTitle = (TextView) rootView.findViewById(R.id.tv_hot_title);
        moreButton = (TextView) rootView.findViewById(R.id.boy_hot_more);
        keyword1View = (TextView) rootView.findViewById(R.id.key_word1);
        keyword2View = (TextView) rootView.findViewById(R.id.key_word2);
        keyword3View = (TextView) rootView.findViewById(R.id.key_word3);
        keyword4View = (TextView) rootView.findViewById(R.id.key_word4);
        // The holder itself handles all four label taps; onClick tells them apart by view id.
        keyword1View.setOnClickListener(this);
        keyword2View.setOnClickListener(this);
        keyword3View.setOnClickListener(this);
        keyword4View.setOnClickListener(this);

        // Halves the screen width minus three dimension resources. For example, a 1080 px screen
        // with dimensions of 48, 36 and 48 px gives (1080 - 132) / 2 = 474 px wide, and height 474
        // / 4 = 118 after integer division.
        int width = (screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.dp_16)
                - activity.getResources().getDimensionPixelSize(R.dimen.dp_12)
                - activity.getResources().getDimensionPixelSize(R.dimen.dp_16)) / 2;
        int height = width / 4;
        // One params object is shared by all four labels, so they always get the same width and
        // height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        keyword1View.setLayoutParams(params);
        keyword2View.setLayoutParams(params);
        keyword3View.setLayoutParams(params);
        keyword4View.setLayoutParams(params);

    }


    public void bindSection(BookSection section) {
        // A null or empty list leaves the previous labels and list untouched; with fewer than four
        // entries, the missing labels get "".
        if (section.list != null && section.list.size() > 0) {
            this.bookList = section.list;
            keyword1View.setText(getBookNameAt(0));
            keyword2View.setText(getBookNameAt(1));
            keyword3View.setText(getBookNameAt(2));
            keyword4View.setText(getBookNameAt(3));
        }
    }

    /**
     * Returns "" past the end of the list or for a null entry.
     */
    private String getBookNameAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            return (bookInfo != null) ? bookInfo.BookName : "";
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // Stays 0 for any id not listed, which targets the first entry.
        int index = 0;
        switch (view.getId()) {
            case R.id.key_word1:
                AnalyticsHelper.trackLabeledEvent(activity, "search_tag", "boutique_bottomtag1");
                break;
            case R.id.key_word2:
                AnalyticsHelper.trackLabeledEvent(activity, "search_tag", "boutique_bottomtag2");
                index = 1;
                break;
            case R.id.key_word3:
                AnalyticsHelper.trackLabeledEvent(activity, "search_tag", "boutique_bottomtag3");
                index = 2;
                break;
            case R.id.key_word4:
                AnalyticsHelper.trackLabeledEvent(activity, "search_tag", "boutique_bottomtag4");
                index = 3;
                break;
        }

        if (bookList != null && bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            // type 0 searches the label's text, 1 opens its url in WebActivity, 2 opens book
            // detail with request code 32021, 3 opens the month area and 4 opens month detail; any
            // other value does nothing.
            if (bookInfo.type == 0) {
                Intent i = new Intent(activity, BookSearchNewActivity.class);
                // Searches the same text shown on the label.
                i.putExtra("keyword", getBookNameAt(index));
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
            } else if (1 == bookInfo.type) {
                Intent i = new Intent(activity, WebActivity.class);
                i.putExtra("pageid", 10);
                i.putExtra("url", bookInfo.url);
                i.putExtra("title", bookInfo.title);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            } else if (2 == bookInfo.type) {
                Intent i = new Intent();
                i.putExtra("bookInfo", bookInfo);
                i.setClass(activity, BookDetailActivity.class);
                activity.startActivityForResult(i, 32021);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            } else if (3 == bookInfo.type) {
                Intent i = new Intent(activity, MonthAreaActivity.class);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

            } else if (4 == bookInfo.type) {
                MonthDetailArgs args = new MonthDetailArgs();
                // BookId is passed to the month detail screen as a string area id.
                args.area_id = String.valueOf(bookInfo.BookId);
                Intent i = new Intent(activity, MonthDetailActivity.class);
                i.putExtra("data", args);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }

}
