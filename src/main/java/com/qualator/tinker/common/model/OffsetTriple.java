/*
 * Holds three offsets read back to back from a stream. Each is decoded by OffsetReader, and the
 * no-arg form leaves all three at zero.
 */
package com.qualator.tinker.common.model;

import java.io.IOException;
import java.io.InputStream;

public class OffsetTriple {
    private int first;
    private int second;
    private int third;

    public OffsetTriple() {
    }

    /**
     * Consumes exactly 24 bytes, in the order first, second, third. Any read or overflow failure
     * propagates as an IOException, leaving the object unconstructed.
     */
    public OffsetTriple(InputStream in) throws IOException {
        this.first = OffsetReader.readOffset(in);
        this.second = OffsetReader.readOffset(in);
        this.third = OffsetReader.readOffset(in);
    }

    @Override
    public String toString() {
        return this.first + ", " + this.second + ", " + this.third;
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }

    public int getThird() {
        return this.third;
    }
}
