/*
 * Joins strings with a separator between them; an empty list gives an empty string.
 */
package com.qualator.httpdns.util;

import java.util.List;

public class ListJoiner {

    public static String join(String separator, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // This tests the builder length, not the position, so leading empty strings add no
            // separator: join(",", ["", "b"]) gives "b".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }

        return sb.toString();
    }
}
