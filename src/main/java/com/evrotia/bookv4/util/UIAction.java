/*
 * Static helpers for routine UI work: building toasts and dialogs without showing them, wiring an
 * empty-state label to a list, moving focus off an EditText, altering a TextView's paint, and
 * hiding the soft keyboard when a list starts being dragged or a view is touched.
 */
package com.evrotia.bookv4.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

public class UIAction {

    // 全局Toast提示
    public static Toast makeToast(Context context, int resId, int duration) {
        // Only builds the toast; the caller must call show().
        return Toast.makeText(context, resId, duration);
    }

    // 全局Toast提示
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog newAlertDialog(Context context) {
        return newAlertDialogBuilder(context).create();
    }

    /**
     * Returned unshown; the spinner drawable comes from the fragment_rotate_loading animation
     * resource.
     */
    public static ProgressDialog newProgressDialog(Context context) {
        ProgressDialog dialogcom = new ProgressDialog(context);
        dialogcom.setIndeterminate(false);
        dialogcom.setIndeterminateDrawable(context.getResources().getDrawable(
                R.anim.fragment_rotate_loading));
        return dialogcom;
    }

    public static ProgressBar newProgressBar(Context context) {
        return new ProgressBar(context);
    }

    public static TextView setEmptyText(final AdapterView adapterView, final View container,
            final int textResId) {
        // container must hold a TextView with id empty_view, or findViewById returns null and
        // setText throws; the adapter view then shows that label while its adapter is empty.
        TextView emptyTX = container.findViewById(R.id.empty_view);
        emptyTX.setText(textResId);
        adapterView.setEmptyView(emptyTX);
        return emptyTX;
    }

    public static void clearFocus(EditText editText, View focusTo) {
        // Focusing focusTo first, with touch-mode focus allowed, gives focus a definite target;
        // clearFocus alone lets the framework hand focus to the first focusable view, which may be
        // the same field.
        focusTo.setFocusable(true);
        focusTo.setFocusableInTouchMode(true);
        focusTo.requestFocus();
        editText.clearFocus();
    }

    /**
     * 设置文本斜体
     */
    public static void setItalicText(TextView text) {
        TextPaint tp = text.getPaint();
        // A negative skew slants the glyphs to the right, like italics.
        tp.setTextSkewX(-0.25f);
    }

    /**
     * 设置文本加粗
     */
    public static void setBoldText(TextView text) {
        TextPaint tp = text.getPaint();
        tp.setFakeBoldText(true);
    }

    /**
     * 在开始触摸滚动的时候，隐藏EditText的键盘
     */
    public static void hideInputWhileScrolling(AbsListView view, final EditText editText) {
        // Replaces any scroll listener already set on the list.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when a finger drag starts, not on a fling or when scrolling goes
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    UIUtil.hideSoftKeyboard(editText.getContext(), editText.getWindowToken());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {}
        });
    }

    /**
     * 点击空白处隐藏输入法键盘
     */
    public static void hideInputOnBlank(View touchView, final EditText editText) {
        // Replaces any touch listener already set on touchView.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        UIUtil.hideSoftKeyboard(editText.getContext(),
                                editText.getWindowToken());
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
    }
}
