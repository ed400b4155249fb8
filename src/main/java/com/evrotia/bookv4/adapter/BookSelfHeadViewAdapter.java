/*
 * Drives a horizontally paged header of books at the top of a shelf screen. The constructor finds
 * the pager, the indicator row and the main and empty layouts in the given root view. setBookList
 * then either fills the pager through the inner MyAdapter or switches to the empty layout. A touch
 * listener on the pager measures each gesture and tells the parent whether it may take the events,
 * so sideways drags page through the books while vertical drags reach the enclosing scroll.
 * Tapping a page opens BookDetailActivity for that book, and setScrollableLayout must be called
 * before setBookList because both branches of setBookList use that layout.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.scroll_library.ScrollableLayout;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BlurTransform;
import unnamed.BookInfo;
import unnamed.CacheStrategy;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.ImageTransform;
import unnamed.ScreenUtil;
import unnamed.StatsUtil;

public class BookSelfHeadViewAdapter implements View.OnClickListener, ChildViewPager.onSimpleClickListener {
    int screenWidth;
    /**
     * Used as the loop counter in addIndicators, so after that method runs it equals the number of
     * books.
     */
    int currentIndex;
    /**
     * Header height in pixels, filled by calculateHeadHeight from 120dp.
     */
    private int headHeight;
    private Activity activity;
    private View rootView;
    private List<BookInfo> bookList;
    // viewPager
    private ChildViewPager bookPager;
    // 指示点布局
    private LinearLayout indicatorLayout;
    private ArrayList<ImageView> indicatorViews;
    private ArrayList<android.view.View> pageViews;
    private View contentView;
    private LayoutInflater inflater;
    private FrameLayout mainLayout;
    private View emptyLayout;
    private GestureDetector gestureDetector;
    /**
     * Raw screen coordinates of the last point that counted as horizontal movement in the pager's
     * touch listener.
     */
    private float lastX, lastY;
    /**
     * Movement summed over the current gesture since ACTION_DOWN; comparing the two sums decides
     * whether the pager or its parent owns the gesture.
     */
    private float totalDx, totalDy;
    /**
     * True while the gesture is classed as horizontal, meaning the pager has asked its parent not
     * to intercept; ACTION_CANCEL checks it to release that request.
     */
    private boolean allowParentIntercept = true;
    private boolean touchIntercepted;
    private int layoutMode;
    private MyAdapter pagerAdapter;
    private ScrollableLayout scrollableLayout;
    /**
     * Set by the first non-empty list so the header is resized only once.
     */
    private boolean headInitialized;
    private Drawable placeholderDrawable;

    /**
     * Reads the screen width and wires all views immediately, so rootView must already contain the
     * viewpager, ll_point, fl_main and empty_layout views.
     */
    public BookSelfHeadViewAdapter(Activity act, View rootView, int layoutMode) {
        activity = act;
        this.rootView = rootView;
        this.layoutMode = layoutMode;
        screenWidth = ScreenUtil.getInstance(act).getScreenWidth();
        initViews();
    }

    private void initViews() {
        bookPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.fl_main);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        // The adapter is created here but is attached to the pager only in setBookList, once there
        // is data.
        pagerAdapter = new MyAdapter();
        bookPager.setOnSimpleClickListener(this);
        // 界面缓存数据
        bookPager.setOffscreenPageLimit(3);
        // viewpager间距
        bookPager.setPageMargin(20);
        bookPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean selectedFlag = false;

            @Override
            public void onPageSelected(int index) {
                int position = index % bookList.size();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        gestureDetector = new GestureDetector(activity, flingListener);
        // Runs before the pager's own touch handling and always returns false, so paging still
        // happens; its only job is the intercept decision.
        bookPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event is first handed to the pager's own gesture detector, before the
                // direction test.
                bookPager.getGestureDetector().onTouchEvent(event);
                float curx = event.getRawX();
                float cury = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture clears the totals and anchors at the touch point, so the
                        // fall-through into ACTION_MOVE sees zero movement on both axes and,
                        // through the equality branch, claims the gesture for the pager at once.
                        totalDx = totalDy = 0;
                        lastX = curx;
                        lastY = cury;
                        // 按下时继续按移动处理
                    case MotionEvent.ACTION_MOVE:
                        float mdx = Math.abs(curx - lastX);
                        float mdy = Math.abs(cury - lastY);
                        totalDx += mdx;
                        totalDy += mdy;
                        // Ties count as horizontal, and the tolerance catches the 0 and 0 case on
                        // ACTION_DOWN. Example: down at (100, 200) and a move to (130, 210) give
                        // totals 30 and 10, so the pager keeps the gesture. A later move to (135,
                        // 260), measured from (130, 210), adds 5 and 50 for totals of 35 and 60,
                        // so the parent may intercept.
                        if ((totalDx > totalDy) || (Math.abs(totalDx - totalDy) < 0.00001f)) {
                            allowParentIntercept = true;
                            lastX = curx;
                            lastY = cury;
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // The anchor is not moved in this branch, so later moves are measured
                            // from the last point that counted as horizontal.
                            allowParentIntercept = false;
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    // 处理异常事件
                    case MotionEvent.ACTION_CANCEL:
                        // Hands interception back to the parent when the cancelled gesture had
                        // been claimed by the pager.
                        if (allowParentIntercept) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }

    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
    }

    public void setBookList(List<BookInfo> bookList) {
        this.bookList = bookList;
        if (bookList != null && bookList.size() > 0) {
            if (!headInitialized) {
                headInitialized = true;
                // 第一次初始化，动态对头部的布局高宽进行调整
                adjustHeadLayout();
            }
            pagerAdapter.setBookList(this.bookList);
            // Setting the adapter again makes the pager drop its old pages and build new ones from
            // the new list, even though the adapter instance is the same.
            bookPager.setAdapter(pagerAdapter);
            // 初始化当前页面
            bookPager.setCurrentItem(0);
            mainLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            scrollableLayout.setContentEmpty(false);
        } else {
            mainLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            scrollableLayout.setContentEmpty(true);
            // A null or empty list leaves the pager untouched, shows the empty layout, marks the
            // scrollable container empty and calls setToTop(false).
            scrollableLayout.setToTop(false);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    void calculateHeadHeight() {
        headHeight = DensityUtil.dipToPx(activity, 120);
    }

    /**
     * 添加指示器
     */
    void addIndicators() {
        // Builds one dot per book; on later calls the old dots are first removed from both the
        // layout and the list, so dots are not duplicated.
        if (indicatorViews == null) {
            indicatorViews = new ArrayList<ImageView>();
        } else {
            indicatorLayout.removeAllViews();
            indicatorViews.clear();
        }
        for (currentIndex = 0; currentIndex < bookList.size(); currentIndex++) {
            ImageView pointImage = new ImageView(activity);
            // The MATCH_PARENT params are wrapped in LinearLayout params only so that 10px side
            // margins can be added.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pointImage.setBackgroundResource(R.drawable.indicator);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(params);
            // 设置margin
            margin.leftMargin = 10;
            margin.rightMargin = 10;
            indicatorLayout.addView(pointImage, margin);
            indicatorViews.add(pointImage);
        }
    }

    /**
     * 更新指示器
     * @param position 被选中的页面的位置
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setImageResource(R.drawable.indicator);
        }
        indicatorViews.get(position).setImageResource(R.drawable.indicator_focused);
    }

    /**
     * Changes mainLayout's existing layout params in place, so the view must already have params
     * from its layout; the width stays full and the height becomes headHeight.
     */
    void adjustHeadLayout() {
        calculateHeadHeight();
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.height = headHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mainLayout.setLayoutParams(params);
    }

    @Override
    public void setOnSimpleClickListenr(int position) {
        // Maps the page to a book by modulo: with 5 books, position 7 selects book 2. Because
        // getCount equals the list size, positions are normally already in range.
        BookInfo book = bookList.get(position % bookList.size());
        if (book != null) {
            StatsUtil.onEvent(activity, "click_topshelf");
            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookInfo", book);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
        }
    }

    private int dipToPx(float dipValue) {
        float scale = activity.getResources().getDisplayMetrics().densityDpi / 160.0f;
        return (int) (dipValue * scale);
    }

    /**
     * Reports a fling as handled only when its first and last events share the same x coordinate;
     * any horizontal travel returns false.
     */
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float m = e2.getX() - e1.getX();
            boolean flag = false;
            if (m == 0) {
                flag = true;
            }
            return flag;
        }
    };

    /**
     * Pager adapter whose count is the size of the book list. Each page is inflated fresh and
     * never reused, and because getItemPosition returns POSITION_NONE, every data change rebuilds
     * all pages.
     */
    public class MyAdapter extends PagerAdapter {
        private List<View> viewList;
        private List<BookInfo> bookList;
        private RelativeLayout itemLayout;
        private ImageView itemImage;
        private HashMap<Integer, View> viewCache;

        /**
         * This constructor only stores the list and leaves viewCache null; initViews uses the
         * no-argument constructor instead.
         */
        public MyAdapter(List<View> list) {
            viewList = list;
        }

        public MyAdapter() {
            viewCache = new HashMap<Integer, View>();
        }


        public void setBookList(List<BookInfo> bookList) {
            this.bookList = bookList;
        }

        public int getBookCount() {
            return bookList.size();
        }


        public List<BookInfo> getBookList() {
            return bookList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the pager can query the count before setBookList has
            // run.
            if (bookList != null) {
                return bookList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the layout params that the XML sets on the root are
            // dropped and addView gives the view default ones.
            View mView = LayoutInflater.from(activity).inflate(R.layout.item_bookself_top,
                    null);
            TextView bookNameTV = (TextView) mView.findViewById(R.id.tv_rank_item_book_name);
            TextView authorTV = (TextView) mView.findViewById(R.id.tv_rank_item_author);

            // itemLayout and itemImage are overwritten for every page, so they only refer to the
            // page created most recently.
            itemLayout = (RelativeLayout) mView.findViewById(R.id.rl_item_rank);
            itemImage = (ImageView) mView.findViewById(R.id.iv_rank_item);
            ImageView backgroudImg = (ImageView) mView
                    .findViewById(R.id.backgroud);
            // 缓存
            ImageLoader.withActivity(activity).load(bookList.get(position%bookList.size()).Webface).cacheStrategy(CacheStrategy.ALL).placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                    .into(itemImage);
            // A second load of the same cover, blurred by BlurTransform with arguments 25 and 4,
            // fills the page background behind the sharp cover.
            ImageLoader.withActivity(activity).load(bookList.get(position%bookList.size()).Webface).transform(new ImageTransform[]{new BlurTransform(activity, 25, 4)})
                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(backgroudImg);
            bookNameTV.setTextColor(activity.getResources().getColor(R.color.white));
            authorTV.setTextColor(activity.getResources().getColor(R.color.white));
            bookNameTV.setText(bookList.get(position % bookList.size()).BookName);
            authorTV.setText(bookList.get(position % bookList.size()).Detail);
            // The page adds itself to the container and returns its own view, which
            // isViewFromObject then compares by identity.
            container.addView(mView);
            return mView;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
