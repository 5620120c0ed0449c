/*
 * Callback that receives each move animation step's horizontal and vertical offset.
 */
package com.bramezo.ui.widget.scale;

public interface MoveAnimationListener {
	public void onMove(float moveX, float moveY);
}
