/*
 * Callback for each zoom step's level and focus point, then completion.
 */
package com.bramezo.ui.widget.scale;

public interface ZoomAnimationListener {
	public void onZoom(float level, float x, float y);
	public void onComplete();
}
