/*
 * Holds at most two ad responses in first-in, first-out order; enqueue never blocks and returns
 * false when the queue is full, and dequeue returns null when it is empty.
 */
package com.bellemex.internal.util;

import com.bellemex.AdResponse;

import java.util.concurrent.ArrayBlockingQueue;

public class AdQueue {

	private ArrayBlockingQueue<AdResponse> queue = new ArrayBlockingQueue<AdResponse>(MIN_ENTRIES);
	private int capacity = MIN_ENTRIES;

	public static final int MIN_ENTRIES = 2;
	public static final int MAX_ENTRIES = 10;
	
	public synchronized boolean enqueue(AdResponse adResponse) {
		return	queue.offer(adResponse);
		
	}

	public synchronized AdResponse dequeue() {
		return queue.poll();
	}

	public void clear() {
		queue.clear();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public boolean isFull() {
		// capacity never changes from MIN_ENTRIES, the same bound the queue was built with, so
		// this turns true once two responses are held.
		if (queue.size() == capacity) {
			return true;
		} else {
			return false;
		}
	}
	
	public AdResponse peekHead() {
		// element throws NoSuchElementException on an empty queue, unlike dequeue, which returns
		// null.
		return queue.element();
	}

}
