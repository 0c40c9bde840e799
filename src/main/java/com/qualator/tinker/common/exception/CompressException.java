/*
 * Checked exception that holds only a message; it adds no fields or behaviour of its own.
 */
package com.qualator.tinker.common.exception;

public class CompressException extends Exception {

    public CompressException(String message) {
        super(message);
    }
}
