package com.qualator.phoenix.util;

/**
 * JSON to objects: the same helper as the analytics library's.
 */
public class JsonUtils extends com.jalnelix.android.lib.ut.util.JsonUtils {
}
