/*
 * Stateless Android UI helpers: window bar heights, a main-thread test, dip-to-pixel conversion, a
 * dialog the user cannot dismiss, stopping a list fling, reading a ListView's checked rows,
 * finding the top activity of a child chain, and showing or hiding the soft keyboard. The methods
 * share no state. The one-argument title-bar helper measures the status bar first and passes that
 * height to the two-argument one.
 */
package com.evrotia.bookv4.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 通用函数类
 */
public final class UIUtil {

	// 取得状态栏高度
    public static int getStatusBarHeight(Activity act) {
        Rect frame = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    // 取得窗口title标题栏的高度，不包含状态栏
    public static int getTitleBarHeight(final Activity act, int statusBarHeight) {
        int contentTop = act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The content view's top includes both the status bar and the title bar, so subtracting
        // the status bar leaves the title bar alone; e.g. a content top of 120 and a status bar of
        // 48 give 72.
        return contentTop - statusBarHeight;
    }

    // 先取得状态栏高度，再计算标题栏高度
    public static int getTitleBarHeight(final Activity act) {
        int statusBarHeight = getStatusBarHeight(act);
        return getTitleBarHeight(act, statusBarHeight);
    }

    public static boolean isUIThread() {
        long uiThreadId = Looper.getMainLooper().getThread().getId();
        long myThreadId = Thread.currentThread().getId();
        return myThreadId == uiThreadId;
    }

    public static int dip2pixel(Context context, float dip) {
        // The float pixel value is truncated rather than rounded: at density 1.5, 3dip gives 4.5
        // and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static void setNoCancel(Dialog dlg) {
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        // Back and outside touches are already disabled above. This listener also consumes the
        // search key by returning true, and returns false for every other key so normal handling
        // continues.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

    // 停止ListView和GridView的飞速滑动
    public static void stopFling(final ViewGroup wd) {
        // A synthetic ACTION_CANCEL at (0,0), stamped with the current time, ends the touch
        // gesture in progress, which halts the list's scrolling.
        wd.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    // 取得目前ListView内的已勾选项目
    public static int[] getCheckedPositions(ListView lv) {
        int mode = lv.getChoiceMode();
        int[] ret = null;
        // Returns null in four cases: no choice mode, no adapter, an empty adapter, or no position
        // marked true.
        if (mode == AbsListView.CHOICE_MODE_NONE) {
            ret = null;
        } else {
            ListAdapter adapter = lv.getAdapter();
            if (adapter == null || adapter.getCount() < 1) {
                return ret;
            }
	
            SparseBooleanArray checked = lv.getCheckedItemPositions();
            if (checked == null || checked.size() <= 0
                    || checked.indexOfValue(true) <= -1) {
                return ret;
            }
	
            // Checked keys count header views, so the header count is subtracted to get adapter
            // positions: with one header and entries {1:true, 3:false, 4:true}, the result is [0,
            // 3].
            int hdrCnt = lv.getHeaderViewsCount();
            int cnt = checked.size();
            // Sized for every entry, including false ones, then trimmed to only the true ones by
            // the copy below.
            int[] buf = new int[cnt];
            int count = 0;
            for (int i = 0; i < cnt; ++i) {
                if (checked.valueAt(i)) {
                    buf[count++] = checked.keyAt(i) - hdrCnt;
                }
            }
	
            ret = new int[count];
            System.arraycopy(buf, 0, ret, 0, count);
        }

        return ret;
    }

    public static Activity getRootActivity(Activity act) {
        Activity parent = act;
        // Climbs getParent() until it reaches an activity that is not a child; an activity with no
        // parent is returned as it is.
        while (true) {
            if (parent.isChild()) {
                parent = parent.getParent();
            } else {
                break;
            }
        }
        return parent;
    }

    public static void hideSoftKeyboard(Context ctx, IBinder token) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 例 view 可为 ListView
    public static void hideSoftKeyboard(Context ctx, View view) {
        // The do/while(false) block lets either null check exit early; when nothing in the window
        // has focus, the keyboard is left alone.
        do {
            View v = view.getRootView();
            if (v == null) {
                break;
            }
	
            View focus = v.findFocus();
            if (focus == null) {
                break;
            }

            InputMethodManager imm = (InputMethodManager)ctx.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } while (false);
    }

    public static void showSoftKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT); // view即可用edittext或者textview 
    }

}
