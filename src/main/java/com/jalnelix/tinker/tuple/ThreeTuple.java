/*
 * Adds a mutable third value to TwoTuple; unlike the other setters, setThird returns void, so it
 * cannot end a chain of setter calls.
 */
package com.jalnelix.tinker.tuple;

public class ThreeTuple<A, B, C> extends TwoTuple<A, B> {

    protected C third;

    public ThreeTuple() {
    }

    public ThreeTuple(A first, B second, C third) {
        super(first, second);
        this.third = third;
    }

    public C getThird() {
        return third;
    }

    public void setThird(C third) {
        this.third = third;
    }

    @Override
    public String toString() {
        return "ThreeTuple{" +
                "first=" + first + "、" +
                "second=" + second + "、 " +
                "third=" + third +
                '}';
    }
}
