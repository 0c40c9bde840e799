/*
 * Holds a value with a synchronized reference count that starts at 1. acquire adds one, and
 * release removes one, calling onReleased when the count reaches 0. After that, both methods throw
 * IllegalArgumentException.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

public class RefCounted<T> {
    T value;
    int refCount;

    public RefCounted(T value) {
        this.value = value;
        this.refCount = 1;
    }

    public synchronized T get() {
        return value;
    }

    public synchronized void acquire() {
        if (refCount == 0) {
            throw new IllegalArgumentException("ref has been released");
        }
        ++refCount;
    }

    public synchronized void release() {
        if (refCount == 0) {
            throw new IllegalArgumentException("ref has been released");
        }
        --refCount;
        if (refCount == 0) {
            onReleased(value);
        }
    }

    /**
     * Runs once, inside the synchronized release, when the last reference is dropped.
     */
    protected void onReleased(T value) {

    }

}
