/*
 * Adds a mutable second value to OneTuple; setSecond returns this for chaining, and toString lists
 * both values separated by "、".
 */
package com.jalnelix.tinker.tuple;

public class TwoTuple<A, B> extends OneTuple<A> {

    protected B second;

    public TwoTuple() {
    }

    public TwoTuple(A first, B second) {
        super(first);
        this.second = second;
    }

    public TwoTuple<A, B> setSecond(B second) {
        this.second = second;
        return this;
    }
    public B getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "TwoTuple{" +
                "first=" + first + "、 " +
                "second=" + second +
                '}';
    }
}
