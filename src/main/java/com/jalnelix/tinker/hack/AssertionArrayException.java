/*
 * An exception whose toString joins its own message with each collected assertion message.
 */
package com.jalnelix.tinker.hack;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every assertion failure met while the hacks were being installed.
 */
public class AssertionArrayException extends Exception {
    private final List<HackPlus.AssertionException> exceptions = new ArrayList<HackPlus.AssertionException>();

    public AssertionArrayException(String message) {
        super(message);
    }

    public void addException(HackPlus.AssertionException exception) {
        exceptions.add(exception);
    }

    @Override
    public String toString() {
        // Example: message "install" with failures "class A" and "field A.b" gives "install; class
        // A; field A.b", while getMessage alone still returns just "install".
        StringBuilder sb = new StringBuilder(getMessage());
        for (HackPlus.AssertionException e : exceptions) {
            sb.append("; ").append(e.getMessage());
        }
        return sb.toString();
    }
}
