package com.jalnelix.vap.android;

/**
 * The Utils helpers under the name VapManager uses.
 */
public class StringUtils extends Utils {
}
