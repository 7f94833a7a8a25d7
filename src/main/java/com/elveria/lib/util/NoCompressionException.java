/*
 * Unchecked, so it can be thrown from createVideoOutputFormat without a throws clause.
 */
package com.elveria.lib.util;

/**
 * Thrown by VideoFormatStrategy when the video is small enough to be used as it is.
 */
public class NoCompressionException extends RuntimeException {
    public NoCompressionException(String message) {
        super(message);
    }
}
