package com.bellemex.adspace.control;

import com.bellemex.AdResponse;

/**
 * Wraps internal.util.AdQueue; current returns null on an empty queue instead of throwing.
 */
public class AdQueue {
    private com.bellemex.internal.util.AdQueue queue = new com.bellemex.internal.util.AdQueue();

    /**
     * Clears pending ads from the queue.
     */
    public void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Adds an ad response to the queue.
     */
    public void enqueue(AdResponse ad) {
        queue.enqueue(ad);
    }

    /**
     * Returns the current head item without removing it from the queue.
     */
    public AdResponse current() {
        AdResponse ad = null;
        if (queue != null && !queue.isEmpty()) {
            ad = queue.peekHead();
        }
        return ad;
    }

    /**
     * Returns whether the queue is empty.
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Removes and returns the head item from the queue.
     */
    public AdResponse poll() {
        return queue.dequeue();
    }

    /**
     * Reports whether the queue is full, not merely whether it holds anything.
     */
    public boolean hasPending() {
        return queue.isFull();
    }
}
