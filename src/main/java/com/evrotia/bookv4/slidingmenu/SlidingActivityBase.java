/*
 * Declares what an activity hosting a sliding menu offers: setting the view behind the content and
 * switching between the content, the menu and the secondary menu.
 */
package com.evrotia.bookv4.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(View view, ViewGroup.LayoutParams params);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
