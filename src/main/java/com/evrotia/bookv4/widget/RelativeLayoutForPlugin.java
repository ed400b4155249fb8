/*
 * Wraps an inflated row holding a text view, a progress bar, an inner layout and a divider.
 * Setters adjust those views, and the three setUIFor methods switch the text color and progress
 * bar visibility between downloaded, downloading and not-downloaded looks.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

public class RelativeLayoutForPlugin extends RelativeLayout {
	private TextView tv;
	private ProgressBar pb;
	private RelativeLayout rl;
	private View line;

	public RelativeLayoutForPlugin(Context context) {
		super(context);
		// Inflated with no parent, so the root's XML layout attributes are not applied; addView
		// then gives it default parameters.
		View v = LayoutInflater.from(context).inflate(R.layout.relativelayoutforplugin, null);
		tv = (TextView)v.findViewById(R.id.tv);
		pb = (ProgressBar)v.findViewById(R.id.pb);
		rl = (RelativeLayout)v.findViewById(R.id.rl);
		line = v.findViewById(R.id.line);
		addView(v);
	}

	/**
	 * true hides the divider but keeps its space, because it is INVISIBLE rather than GONE.
	 */
	public void setLine(boolean flag){
		if(flag){
			line.setVisibility(View.INVISIBLE);
		}else{
			line.setVisibility(View.VISIBLE);
		}
	}
	
	public ProgressBar getProgressBar(){
		return pb;
	}
	public void setTV_Padding(){
		// Sets a right padding of dp_25 and resets the other three sides to zero.
		tv.setPadding(0, 0, ReaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_25), 0);
	}
	
	public void setText(String txt){
		tv.setText(txt);
	}
	
	public void setBackgroundColors(int color){
		rl.setBackgroundColor(color);
	}
	
	public void setUIForDownloaded(){
		tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._b4b4b4));
		pb.setVisibility(View.GONE);
	}
	public void setUIForDownloading(){
		tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._fffff2));
		pb.setVisibility(View.VISIBLE);
	}
	/**
	 * Same text color as the downloading state, but with the progress bar hidden.
	 */
	public void setUIForUnDownload(){
		tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._fffff2));
		pb.setVisibility(View.GONE);
	}
}
