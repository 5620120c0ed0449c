/*
 * Slows a fling by multiplying both velocities by factor on each step and reports the distance
 * covered in the elapsed time. For example, at 1000 px/s with factor 0.95 and a 16 ms step, onMove
 * gets 16 and the velocity drops to 950.
 */
package com.bramezo.ui.widget.scale;

public class FlingAnimation implements Animation {
	private float factor = 0.95f;
	private float threshold = 10.0f;
	private float velocityX;
	private float velocityY;
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long duration) {
		float time = duration / 1000f;
		
		float moveX = velocityX * time;
		float moveY = velocityY * time;
		
		velocityX *= factor;
		velocityY *= factor;
		
		// Stops once either axis falls to 10 or below, so a purely horizontal fling ends on its
		// first step.
		boolean isContinue = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
		if (listener != null) {
			listener.onMove(moveX, moveY);
			if(!isContinue) {
				listener.onComplete();
			}
		}
		
		return isContinue;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
