/*
 * Carries three typed values, readable only; nothing here sets them.
 */
package com.qualator.network.vap.util;

/**
 * Three values handed on together.
 */
public class Triple<A, B, C> {
    /**
     * No constructor or setter fills these, so only subclasses or this package can.
     */
    protected A first;
    protected B second;
    protected C third;

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public C third() {
        return third;
    }
}
