package com.jalnelix.vap.android;

/**
 * The Utils helpers under the name the logger uses.
 */
public class VapUtils extends Utils {
}
