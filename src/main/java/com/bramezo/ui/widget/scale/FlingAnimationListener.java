/*
 * Gets each fling step's offset, then onComplete on the step where it stops.
 */
package com.bramezo.ui.widget.scale;

public interface FlingAnimationListener {
	public void onMove(float moveX, float moveY);
	public void onComplete();
}
