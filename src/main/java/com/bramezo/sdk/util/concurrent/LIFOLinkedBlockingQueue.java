/*
 * A blocking deque whose offer pushes onto the head, so consumers taking from the head get the
 * newest element first.
 */
package com.bramezo.sdk.util.concurrent;

import java.util.concurrent.LinkedBlockingDeque;

public class LIFOLinkedBlockingQueue<E> extends LinkedBlockingDeque<E> {
	
	private static final long serialVersionUID = 1L;

	@Override  
    public boolean offer(E e) {          
        return super.offerFirst(e);         
    }  
	
}
