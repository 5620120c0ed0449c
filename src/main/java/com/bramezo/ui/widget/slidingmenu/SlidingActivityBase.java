/*
 * Declares what an activity hosting a sliding menu must offer: setting the view shown behind the
 * content, reaching the menu, and showing or toggling either side.
 */
package com.bramezo.ui.widget.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	
	public void setBehindContentView(int id);
	public void setBehindContentView(View v);
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	public SlidingMenu getSlidingMenu();
	public void toggle();
	public void showContent();
	public void showMenu();
	public void showSecondaryMenu();
	public void setSlidingActionBarEnabled(boolean b);
	
}
