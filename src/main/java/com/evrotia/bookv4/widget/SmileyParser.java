/*
 * Replaces emoji codes in text with image spans, using one shared instance created on first use
 * and one compiled pattern.
 */
package com.evrotia.bookv4.widget;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evrotia.bookv4.been.Expression;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：把文字里的表情代码换成表情图片。代码是 "[e" + 序号 + "]"，序号是表情在
 * Expression.drawables 里的位置（0-62），例如 "[e0]"。
 */
public class SmileyParser {
	private static SmileyParser instance;
	/**
	 * Matches only one or two digits, so "[e100]" stays as text.
	 */
	private final Pattern pattern = Pattern.compile("\\[e(\\d{1,2})\\]");

	public static SmileyParser getInstance() {
		if (instance == null) {
			instance = new SmileyParser();
		}
		return instance;
	}

	/** 把表情代码换成图片；不是表情的文字原样返回（null 变为 ""） */
	public CharSequence addSmileySpans(CharSequence text) {
		// The text is copied into the builder that receives the spans, so the caller's text is not
		// changed.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		Matcher matcher = pattern.matcher(builder);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			// A number past the end of the table, e.g. "[e99]" when there are 63 entries, stays as
			// text.
			if (index >= Expression.drawables.length) {
				continue;
			}
			Drawable drawable = ReaderApplication.getInstance().getResources().getDrawable(Expression.drawables[index]);
			// Sets the image to its natural size; without bounds an ImageSpan has nothing to draw.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// EXCLUSIVE_EXCLUSIVE keeps text typed next to the code out of the image.
			builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
