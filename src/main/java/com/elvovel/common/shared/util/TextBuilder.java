package com.elvovel.common.shared.util;

/**
 * Builds multi-line text; lines are separated by "\n" with no newline after the last one.
 */
public class TextBuilder {

    private final StringBuilder sb = new StringBuilder();

    private int lineCount;

    public TextBuilder appendLine(String line) {
        if (lineCount++ > 0)
            sb.append('\n');
        sb.append(line);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
