package com.jalnelix.android.lib.vdexaosp.dex.util;

/**
 * This class essentially contains utilities that deal with extra-class comparison operations.
 */
public final class ArrayComparisons {

    /**
     * Compares two bytes. This differs from regular signed comparison in that
     * it compares the values as though they were unsigned: $80 &gt; $7f.
     *
     * @param b1 first value to compare
     * @param b2 second value to compare
     * @return {-1,0,1} == unsigned compare(b1,b2)
     */
    public static int compareUnsignedBytes(byte b1, byte b2) {
        // Equal values return early, so the result is only ever -1, 0 or 1.
        if (b1 == b2) {
            return 0;
        }

        // Masking widens without sign extension, so (byte)0x80 becomes 128 and sorts above 0x7f
        // (127). A signed compare would put it at -128, below 127.
        return ((b1 & 0xff) < (b2 & 0xff)) ? -1 : 1;
    }

    /**
     * Compares two unsigned shorts.
     *
     * @param s1 first value to compare
     * @param s2 second value to compare
     * @return {-1,0,1} == unsigned compare(s1,s2)
     */
    public static int compareUnsignedShorts(short s1, short s2) {
        if (s1 == s2) {
            return 0;
        }

        // (short)0x8000 becomes 32768 instead of -32768, so it sorts above 0x7fff.
        return ((s1 & 0xffff) < (s2 & 0xffff)) ? -1 : 1;
    }

    /**
     * Compares two unsigned ints.
     *
     * @param i1 first value to compare
     * @param i2 second value to compare
     * @return {-1,0,1} == unsigned compare(i1,i2)
     */
    public static int compareUnsignedInts(int i1, int i2) {
        if (i1 == i2) {
            return 0;
        }

        // The mask is a long literal, so the value stays non-negative: -1 becomes 4294967295 and
        // sorts above 0. An int mask 0xffffffff is itself -1 and would change nothing.
        return ((i1 & 0xffffffffL) < (i2 & 0xffffffffL)) ? -1 : 1;
    }

    /**
     * Compares two byte arrays, which are presumed to represent unsigned values. The lengths
     * are compared first: return -1 if the first array is shorter and 1 if the first array is
     * longer. Arrays of the same length are then compared elementwise.
     *
     * @param arr1 non-null; first array
     * @param arr2 non-null; second array
     * @return {-1,0,1} based on unsigned analog of arr1.compareTo(arr2)
     */
    public static int compareUnsignedByteArrays(byte[] arr1, byte[] arr2) {
        // Null arrays throw NullPointerException here.
        int len1 = arr1.length;
        int len2 = arr2.length;

        // Length decides before any element, so this is not lexicographic. For example {1} sorts
        // before {0, 0}. An empty array sorts before any non-empty one, and two empty arrays are
        // equal.
        if (len1 < len2) {
            return -1;
        }

        if (len1 > len2) {
            return 1;
        }

        // This loop runs only when the lengths match, so i is a valid index into both arrays.
        for (int i = 0; i < len1; i++) {
            int c = compareUnsignedBytes(arr1[i], arr2[i]);
            if (c != 0) {
                return c;
            }
        }

        return 0;
    }

    /**
     * Compares two short arrays, which are presumed to represent unsigned values. The lengths
     * are compared first: return -1 if the first array is shorter and 1 if the first array is
     * longer. Arrays of the same length are then compared elementwise.
     *
     * @param arr1 non-null; first array
     * @param arr2 non-null; second array
     * @return {-1,0,1} based on unsigned analog of arr1.compareTo(arr2)
     */
    public static int compareUnsignedShortArrays(short[] arr1, short[] arr2) {
        int len1 = arr1.length;
        int len2 = arr2.length;

        if (len1 < len2) {
            return -1;
        }

        if (len1 > len2) {
            return 1;
        }

        for (int i = 0; i < len1; i++) {
            int c = compareUnsignedShorts(arr1[i], arr2[i]);
            if (c != 0) {
                return c;
            }
        }

        return 0;
    }

    /**
     * Compares two int arrays, which are presumed to represent unsigned values. The lengths
     * are compared first: return -1 if the first array is shorter and 1 if the first array is
     * longer. Arrays of the same length are then compared elementwise.
     *
     * @param arr1 non-null; first array
     * @param arr2 non-null; second array
     * @return {-1,0,1} based on unsigned analog of arr1.compareTo(arr2)
     */
    public static int compareUnsignedIntArrays(int[] arr1, int[] arr2) {
        int len1 = arr1.length;
        int len2 = arr2.length;

        if (len1 < len2) {
            return -1;
        }

        if (len1 > len2) {
            return 1;
        }

        for (int i = 0; i < len1; i++) {
            int c = compareUnsignedInts(arr1[i], arr2[i]);
            if (c != 0) {
                return c;
            }
        }

        return 0;
    }

    /**
     * Compares two signed ints.
     *
     * @param i1 first value to compare
     * @param i2 second value to compare
     * @return {-1,0,1} == signed compare(i1,i2)
     */
    public static int compareSignedInts(int i1, int i2) {
        if (i1 == i2) {
            return 0;
        }

        // Unlike compareUnsignedInts, -1 sorts below 0 here.
        return (i1 < i2) ? -1 : 1;
    }

    /**
     * Compares two int arrays, which are presumed to represent signed values. The lengths
     * are compared first: return -1 if the first array is shorter and 1 if the first array is
     * longer. Arrays of the same length are then compared elementwise.
     *
     * @param arr1 non-null; first array
     * @param arr2 non-null; second array
     * @return {-1,0,1} based on signed analog of arr1.compareTo(arr2)
     */
    public static int compareSignedIntArrays(int[] arr1, int[] arr2) {
        int len1 = arr1.length;
        int len2 = arr2.length;

        if (len1 < len2) {
            return -1;
        } else if (len1 > len2) {
            return 1;
        }

        for (int i = 0; i < len1; i++) {
            int c = compareSignedInts(arr1[i], arr2[i]);
            if (c != 0) {
                return c;
            }
        }

        return 0;
    }

    /**
     * Compares two arrays of things that implement {@code Comparable}. If the lengths of the arrays
     * are not the same, return the appropriate value depending on their sizes <i>before</i> checking each object.
     *
     * @param arr1 {@code non-null;} array 1
     * @param arr2 {@code non-null;} array 2
     * @return {@code -1}, {@code 0}, or {@code 1} if the first array should
     * be ordered before, at the same point in the order as, or
     * ordered after the second array
     */
    public static <T extends Comparable<T>> int compareComparableArrays(T[] arr1, T[] arr2) {
        int len1 = arr1.length;
        int len2 = arr2.length;

        if (len1 < len2) {
            return -1;
        } else if (len1 > len2) {
            return 1;
        }

        // Elements are compared only after the lengths match. A null element in arr1 throws
        // NullPointerException at compareTo.
        for (int i = 0; i < len1; i++) {
            int c = arr1[i].compareTo(arr2[i]);
            if (c != 0) {
                return c;
            }
        }

        return 0;
    }
}
