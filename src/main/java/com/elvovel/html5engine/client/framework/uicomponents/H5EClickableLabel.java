/*
 * Keeps the full text in a builder and copies it into the label after each change. A list of
 * half-open ranges [start, end) into that text maps each clickable piece to its action. A click
 * becomes a text index by walking the glyph layout and then skipping colour markup, and every
 * range holding that index fires, so overlapping pieces all run. Cutting text shifts or trims the
 * ranges so they keep covering the same characters.
 */
package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A label built by appending text, where appended pieces may carry an action that runs when the
 * piece is clicked (a link in the chat, for instance). Text can be cut from either end.
 */
public class H5EClickableLabel extends H5ELabel {

    /**
     * start and end are mutable because deletions move them; end is exclusive.
     */
    private static final class Link {
        int start;
        int end;
        final Callable0Args action;

        Link(int start, int end, Callable0Args action) {
            this.start = start;
            this.end = end;
            this.action = action;
        }
    }

    private final List<Link> links = new ArrayList<>();
    private final StringBuilder content = new StringBuilder();

    public H5EClickableLabel(H5ELayer layer) {
        super("", layer);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int index = characterIndexAt(x, y);
                if (index < 0)
                    return;
                // Iterates a copy so an action may append or delete text while links are being
                // checked.
                for (Link link : new ArrayList<>(links))
                    if (index >= link.start && index < link.end)
                        link.action.call();
            }
        });
    }

    public void append(String text) {
        content.append(text);
        setText(content.toString());
    }

    public void append(String text, Callable0Args onClick) {
        int start = content.length();
        append(text);
        links.add(new Link(start, content.length(), onClick));
    }

    public void deleteFromStart(int count) {
        count = Math.min(count, content.length());
        content.delete(0, count);
        for (Link link : new ArrayList<>(links)) {
            // Example: a link [2, 7) becomes [-2, 3) after deleting 4 characters and is clamped to
            // [0, 3); a link [0, 3) ends at -2 after deleting 5 and is dropped.
            link.start -= count;
            link.end -= count;
            if (link.end <= 0)
                links.remove(link);
            else if (link.start < 0)
                link.start = 0;
        }
        setText(content.toString());
    }

    public void deleteFromEnd(int count) {
        count = Math.min(count, content.length());
        int newLength = content.length() - count;
        content.setLength(newLength);
        for (Link link : new ArrayList<>(links)) {
            // Example: text of length 10 cut by 4 leaves 6, so a link [6, 10) is dropped and a
            // link [4, 9) is trimmed to [4, 6).
            if (link.start >= newLength)
                links.remove(link);
            else if (link.end > newLength)
                link.end = newLength;
        }
        setText(content.toString());
    }

    /**
     * The index into the text of the glyph under (x, y), or -1. Colour markup is not counted by
     * the layout, so indexes are matched against the text with markup skipped.
     */
    private int characterIndexAt(float x, float y) {
        // Lays the label out first so the glyph layout matches the current text and size.
        validate();
        GlyphLayout layout = getGlyphLayout();
        float top = getHeight();
        float lineHeight = getStyle().font.getLineHeight() * getFontScaleY();
        // Takes the text block as centred vertically in the label; adding a run's y to this gives
        // that line's top edge.
        float textTop = top - (getHeight() - layout.height) / 2f;
        Array<GlyphLayout.GlyphRun> runs = layout.runs;
        int glyphIndex = 0;
        for (GlyphLayout.GlyphRun run : runs) {
            float runTop = textTop + run.y;
            boolean inLine = y <= runTop && y > runTop - lineHeight;
            float gx = run.x;
            for (int i = 0; i < run.glyphs.size; i++) {
                // xAdvances holds one more entry than glyphs, so entry i + 1 is the step after
                // glyph i.
                float advance = run.xAdvances.get(i + 1);
                if (inLine && x >= gx && x < gx + advance)
                    return textIndexOfGlyph(glyphIndex);
                gx += advance;
                glyphIndex++;
            }
        }
        return -1;
    }

    private int textIndexOfGlyph(int glyphIndex) {
        int glyphs = 0;
        boolean markup = getStyle().font.getData().markupEnabled;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // An escaped [[ prints one bracket, so it counts as a single glyph; any other [ opens
            // a tag that is skipped up to its ]. Example with markup on: in [RED]ab, glyph 0 maps
            // to index 5.
            if (markup && c == '[') {
                if (i + 1 < content.length() && content.charAt(i + 1) == '[') {
                    i++;
                } else {
                    int close = content.indexOf("]", i);
                    if (close > 0) {
                        i = close;
                        continue;
                    }
                }
            }
            // A line break produces no glyph in the layout, so it is not counted.
            if (c == '\n')
                continue;
            if (glyphs == glyphIndex)
                return i;
            glyphs++;
        }
        return -1;
    }
}
