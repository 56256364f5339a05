// Stand-in for the host SSE framework's blocking iterator: producers put items, the client side waits for them until finish or timeout.
package kd.ai.httpsse.core;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockingIterator<T> implements KIterator<T> {

    private static final Object END = new Object();

    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private final int timeoutMillis;
    private Object next;
    private boolean ended;

    public BlockingIterator(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void put(T item) {
        if (item != null) {
            queue.add(item);
        }
    }

    public void finish() {
        queue.add(END);
    }

    /**
     * Waits at most the timeout for the next item; a timeout ends the iteration.
     */
    @Override
    public synchronized boolean hasNext() {
        if (next != null) {
            return true;
        }
        if (ended) {
            return false;
        }
        Object item;
        try {
            item = queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            item = null;
        }
        if (item == null || item == END) {
            ended = true;
            return false;
        }
        next = item;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T item = (T) next;
        next = null;
        return item;
    }
}
