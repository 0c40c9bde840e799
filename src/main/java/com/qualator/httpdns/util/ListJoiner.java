package com.qualator.httpdns.util;

import java.util.List;

public class ListJoiner {

    public static String join(String separator, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append(separator);
        }

        return sb.toString();
    }
}
