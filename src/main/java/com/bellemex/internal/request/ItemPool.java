/*
 * Holds started RequestTimer items and hands each one out once its status is no longer UNKNOWN.
 */
package com.bellemex.internal.request;

import com.bellemex.internal.model.RequestTimer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemPool
{
    // Instance fields
    private List<RequestTimer> items = new CopyOnWriteArrayList<RequestTimer>();

    public RequestTimer createItem()
    {
        RequestTimer item = new RequestTimer();
        item.markStart();
        this.addItem(item);
        return item;
    }

    public synchronized RequestTimer takeReady()
    {
        RequestTimer result = null;
        for (RequestTimer item : this.items)
        {
            // The copy-on-write list iterates over a snapshot, so removing inside the loop is
            // allowed. Only the first ready item is taken, and null means none is ready.
            if (item.getStatus() != RequestTimer.Status.UNKNOWN)
            {
                result = item;
                this.items.remove(item);
                break;
            }
        }
        return result;
    }

    // add item
    private void addItem(RequestTimer item)
    {
        this.items.add(item);
    }

}
