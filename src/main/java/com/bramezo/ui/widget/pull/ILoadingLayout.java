package com.bramezo.ui.widget.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * These are the text, icon and font setters for the loading view. Each label matches one state:
 * pulling, release-to-refresh or refreshing. The last-updated label shows when data was last
 * refreshed.
 */
public interface ILoadingLayout {
	
	/**
	 * Call when the Pull-to-Refresh View has been pulled and the user is
	 * currently dragging the View.
	 *
	 * @param pullLabel - String to display
	 */
	public void setPullLabel(CharSequence pullLabel);
	
	/**
	 * Call when the state of the Pull-to-Refresh header has been changed to
	 * 'refreshing'.
	 * 
	 * @param refreshingLabel
	 *            - String to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	/**
	 * Call when the state of the Pull-to-Refresh header has been changed to
	 * 'release-to-refresh'.
	 * 
	 * @param releaseLabel
	 *            - String to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Call the get to refresh the last updated date time.
	 */
	public void setLastUpdatedLabel(CharSequence label);
	
	/**
	 * Sets the Drawable to be used in the Loading Layout's Progress Bar.
	 * 
	 * @param imageDrawable
	 *            - the Drawable to use
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * set font style 
	 */
	public void setTextTypeface(Typeface tf);
}
