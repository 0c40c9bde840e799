package com.tencent.map.a;

/**
 * Stand-in for the Tencent location SDK: a location request (a() makes one, a(level) sets its
 * detail level).
 */
public class h {
    int level;

    public static h a() {
        return new h();
    }

    public h a(int level) {
        this.level = level;
        return this;
    }
}
