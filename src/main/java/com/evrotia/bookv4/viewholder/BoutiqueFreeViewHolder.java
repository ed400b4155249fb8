/*
 * A RecyclerView row that shows a grid of book covers in a DollGridView and opens the book detail
 * screen when a cover is tapped. The constructor stores the activity and row type and reads the
 * screen width. It then builds the views and the grid adapter before any list exists. bookList
 * stays null until setBookList or bindSection hands the same list to both the holder and the
 * adapter, so a grid position and the holder's list always point at the same book. The type chosen
 * at construction picks the analytics event sent for each grid tap. When type is above zero, it
 * also swaps the heading for the two discount labels.
 */
package com.evrotia.bookv4.viewholder;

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

import unnamed.AnalyticsHelper;
import unnamed.BoutiqueFreeBookAdapter;
import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.ScreenHelper;

public class BoutiqueFreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View rootView;
    private Activity activity;

    /**
     * Shared with the adapter by reference; null from construction until setBookList or
     * bindSection runs, and the private getters need it set.
     */
    private List<BookInfo> bookList;
    private TextView titleText;
    private ImageView titleIcon;
    private ImageView freeIndexIcon;

    int screenWidth;
    private TextView hotTitle;
    private TextView discount1;
    private TextView discount2;

    private int type = 0; //0 免费   1男生热销 2女生热销 3全站热销
    private BoutiqueFreeBookAdapter adapter;
    private DollGridView bookGrid;

    public BoutiqueFreeViewHolder(Activity activity, View rootView, int type) {
        super(rootView);
        this.activity = activity;
        this.rootView = rootView;
        this.type = type;
        // Read before initViews because initViews divides this width.
        screenWidth = ScreenHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        titleIcon = (ImageView) rootView.findViewById(R.id.iv_title);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        bookGrid = (DollGridView) rootView.findViewById(R.id.gr_bookself);
        // bookList is still null here, since initViews runs from the constructor; the adapter gets
        // real books later through setBooks.
        adapter = new BoutiqueFreeBookAdapter(activity, bookList, type);
        bookGrid.setAdapter(adapter);
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types outside 0 to 3 send no event but still open the detail screen.
                if (type == 0) {
                    AnalyticsHelper.trackEvent(activity, "click_boutique_free");
                } else if (type == 1) {
                    AnalyticsHelper.trackEvent(activity, "click_male_sale");
                } else if (type == 2) {
                    AnalyticsHelper.trackEvent(activity, "click_female_sale");
                } else if (type == 3) {
                    AnalyticsHelper.trackEvent(activity, "click_all_sale");
                }
                Intent intent = new Intent();
                // position comes from the grid and indexes the holder's bookList, which the
                // setters keep identical to the adapter's list; the cast selects the Serializable
                // overload of putExtra.
                intent.putExtra("bookInfo", (Serializable) bookList.get(position));
                intent.setClass(activity, BookDetailActivity.class);
                // Same request code as the launches in onClick, so the activity's result handling
                // treats grid taps and index taps alike.
                activity.startActivityForResult(intent, 32021);
                // Called right after the launch so that the transition applies to this activity
                // start.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });

        freeIndexIcon = (ImageView) rootView.findViewById(R.id.tv_index_free);
        hotTitle = (TextView) rootView.findViewById(R.id.tv_hot_title);
        discount1 = (TextView) rootView.findViewById(R.id.tv_discount1);
        discount2 = (TextView) rootView.findViewById(R.id.tv_discount2);

        int wid = screenWidth / 4;
        int widthItem = wid / 3;

        // Only the sales types (above zero) change visibility; type 0 keeps the layout's own
        // visibility for these three views.
        if (this.type > 0) {
            hotTitle.setVisibility(View.GONE);
            discount1.setVisibility(View.VISIBLE);
            discount2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on the constructor having built adapter; the list, null included, goes straight to
     * the adapter.
     */
    public void setBookList(List<BookInfo> bl) {
        this.bookList = bl;
        adapter.setBooks(bookList);
    }

    /**
     * The section's list replaces the previous books; a null or empty one clears the grid, as
     * setBookList does.
     */
    public void bindSection(BookSection section) {
        // section must be non-null; its title replaces any heading text from the layout.
        titleText.setText(section.title);
        this.bookList = section.list;
        adapter.setBooks(bookList);
    }

    /**
     * Returns "" when index is at or beyond the list size or the entry is null.
     */
    private String getWebfaceAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            return (bookInfo != null) ? bookInfo.Webface : "";
        } else {
            return "";
        }
    }

    private String getBookNameAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            return (bookInfo != null) ? bookInfo.BookName : "";
        } else {
            return "";
        }
    }

    private String getCategoryAuthorAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            // For FtypeName "Fantasy" and Author "A", the result is "Fantasy | A"; an out-of-range
            // or null entry gives "".
            return (bookInfo != null) ? bookInfo.FtypeName + " | " + bookInfo.Author : "";
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // Starts at 0, so a view id not listed below opens the first book.
        int index = 0;
        switch (view.getId()) {
            case R.id.iv_index_linearL1:
                // Only type 1 logs "click_boutique_all"; every other type, 0 included, logs
                // "click_boutique_publish".
                if (type == 1) {
                    AnalyticsHelper.trackLabeledEvent(activity, "click_boutique_all", "first");
                } else {
                    AnalyticsHelper.trackLabeledEvent(activity, "click_boutique_publish", "first");
                }
                break;
            case R.id.iv_index_linearL2:
                if (type == 1) {
                    AnalyticsHelper.trackLabeledEvent(activity, "click_boutique_all", "second");
                } else {
                    AnalyticsHelper.trackLabeledEvent(activity, "click_boutique_publish", "second");
                }
                index = 1;
                break;
            case R.id.iv_index_linearL3:
                if (type == 1) {
                    AnalyticsHelper.trackLabeledEvent(activity, "click_boutique_all", "third");
                } else {
                    AnalyticsHelper.trackLabeledEvent(activity, "click_boutique_publish", "third");
                }
                index = 2;
                break;
        }

        // A null list, a list shorter than index + 1, or a null entry skips navigation, although
        // the event above has already been logged.
        if (bookList != null && bookList.size() > index && bookList.get(index) != null) {
            Intent i = new Intent();
            i.putExtra("bookInfo", bookList.get(index));
            i.setClass(activity, BookDetailActivity.class);
            activity.startActivityForResult(i, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

}
