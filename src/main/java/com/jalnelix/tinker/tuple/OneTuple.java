/*
 * Mutable holder for one value and the base of TwoTuple and ThreeTuple; setFirst returns this so
 * calls can chain.
 */
package com.jalnelix.tinker.tuple;

public class OneTuple<A> {

    protected A first;

    public OneTuple() {
    }

    public OneTuple(A first) {
        this.first = first;
    }

    public OneTuple<A> setFirst(A first) {
        this.first = first;
        return this;
    }

    public A getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return "OneTuple{" +
                "first=" + first +
                '}';
    }
}
