/*
 * Mutable holder that pairs a piece of text with its start and end offsets.
 */
package com.elveria.app.span;

public class TextSpan {
    public String text;
    public int startOffset, endOffset;

    public TextSpan(String text, int startOffset, int endOffset) {
        this.text = text;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
