/*
 * Null-tolerant string helpers: emptiness checks, joining a list with a separator char, and
 * formatting a collection as a bracketed list.
 */
package com.jalnelix.tinker.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TextUtils2 {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 把集合元素按传入的join字符拼装成字符串
     */
    public static String join(char join, List<String> collection) {

        StringBuilder sb = new StringBuilder();
        if (collection != null && collection.size() != 0) {
            for (String str : collection) {
                sb.append(str).append(join);
            }
            // Removes the separator added after the last element; a null or empty list gives "",
            // and null elements appear as "null".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String collectionToString(Collection c) {

        if (c == null) {
            return "[]";
        }

        if (c.isEmpty()) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder(c.size() * 16);
        sb.append('[');
        Iterator it = c.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            // An element that is the collection itself prints as a placeholder instead of
            // recursing into its own toString.
            if (element != c) sb.append(element);
            else sb.append("(this Collection)");
            if (it.hasNext()) sb.append("、 ");
        }
        sb.append(']');
        return sb.toString();
    }
}
