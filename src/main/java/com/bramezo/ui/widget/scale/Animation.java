/*
 * A single animation step gets the view and the elapsed milliseconds; true means it continues.
 */
package com.bramezo.ui.widget.scale;

public interface Animation {
	public boolean update(GestureImageView view, long duration);
}
