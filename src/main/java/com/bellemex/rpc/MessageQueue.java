/*
 * First-in, first-out string queue backed by an ArrayList; dequeue on an empty queue throws
 * IndexOutOfBoundsException, so callers check hasPending first.
 */
package com.bellemex.rpc;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue {
    List<String> messages = new ArrayList<String>();

    public void enqueue(String e) {
        messages.add(e);
    }

    public String dequeue() {
        String message = messages.get(0);
        messages.remove(0);
        return message;
    }

    public boolean hasPending() {
        return !messages.isEmpty();
    }
}
