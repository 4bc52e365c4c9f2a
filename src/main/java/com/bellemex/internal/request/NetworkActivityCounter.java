/*
 * Counts in-flight network operations in one shared instance and tells a listener when activity
 * starts and when it stops.
 */
package com.bellemex.internal.request;

import com.bellemex.internal.callback.MessageHandler;

import java.util.concurrent.atomic.AtomicInteger;

public class NetworkActivityCounter
{
    
    // Class Fields
    private static NetworkActivityCounter instance = null;
    
    // Instance fields
    private final AtomicInteger activeCount = new AtomicInteger();
    private MessageHandler listener;
    
    // Instantiate.
    static
    {
        instance = new NetworkActivityCounter();
    }
    
    private NetworkActivityCounter()
    {
        super();
    }
    
    public static NetworkActivityCounter getInstance()
    {
        return NetworkActivityCounter.instance;
    }
    
    public void setListener(MessageHandler listener)
    {
        this.listener = listener;
    }
    
    public void acquire()
    {
        // Only the step from 0 to 1 calls onSuccess; nested acquires just raise the count.
        if (activeCount.getAndIncrement() == 0)
        {
            if (listener != null)
            {
                listener.onSuccess(NetworkActivityCounter.this);
            }
        }
    }
    
    public void release()
    {
        // Only the drop back to 0 calls onFailure, so after three acquires only the third release
        // notifies.
        if (activeCount.decrementAndGet() == 0)
        {
            if (listener != null)
            {
                listener.onFailure(NetworkActivityCounter.this);
            }
        }
    }

}
