package com.koudai.lib.push;

/**
 * Part of the stand-in for the maker's push core library: the channel types.
 */
public class PushConstants {
    public enum PushType {
        GETUI, XG, XIAOMI
    }
}
