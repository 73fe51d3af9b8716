/*
 * Builds a scrollable change-log window in which each addChangeLogEntry call appends rows to one
 * entries table inside a scroll pane. Each entry gets a heading row, an optional detail row and
 * one wrapped row per log line. flagLoading shows the indicator over the window; finishLoading
 * hides it, lays out the pane and scrolls it back to the top.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.List;

/**
 * Shows the change log: one block per entry with its version, type, date and interest, then its
 * lines. While the entries load, a spinning indicator shows.
 */
public class GCChangeLogDialog extends GCSimpleWindow {

    private static final Color HEADING_COLOR = Color.valueOf("#89cdfe");
    private static final Color DETAIL_COLOR = Color.LIGHT_GRAY;

    private final Table entries = new Table();
    private final H5EScrollablePane pane;
    private final GCLoadingIndicator loadingIndicator;

    public GCChangeLogDialog(H5ELayer layer) {
        super(layer, "changelog", "Change Log", 500, 500, false);
        entries.top().left();
        pane = new H5EScrollablePane(layer);
        pane.add(entries).top().left().growX();
        add(pane).grow().pad(5);
        loadingIndicator = new GCLoadingIndicator(layer);
    }

    /** Removes all entries (not the dialog's own parts). */
    @Override
    public void clear() {
        // Only the entries table is emptied, so the scroll pane added in the constructor stays in
        // place.
        entries.clearChildren();
    }

    public void addChangeLogEntry(String gameVersion, String interest, List<String> logItems, String timestamp, String type) {
        // A null version gives an empty heading, so every entry still starts with a heading row.
        GCLabel heading = new GCLabel(gameVersion == null ? "" : gameVersion, layer, "label-electrolize-bold");
        heading.setColor(HEADING_COLOR);
        entries.add(heading).left().padTop(8);
        entries.row();

        // Joins type, timestamp and interest in that fixed order and skips null or empty parts;
        // e.g. type "Fix", no timestamp and interest "All" give "Fix  |  All".
        StringBuilder details = new StringBuilder();
        append(details, type);
        append(details, timestamp);
        append(details, interest);
        // When all three parts are missing, the detail row is left out.
        if (details.length() > 0) {
            H5ELabel detailLabel = new H5ELabel(details.toString(), layer, "label-small");
            detailLabel.setColor(DETAIL_COLOR);
            entries.add(detailLabel).left();
            entries.row();
        }

        // A null list adds no lines, but the heading and details still show.
        if (logItems != null) {
            for (String item : logItems) {
                H5ELabel line = new H5ELabel(item, layer);
                // Wrapping together with growX lets long lines break at the pane width instead of
                // widening it.
                line.setWrap(true);
                line.setAlignment(Align.left);
                entries.add(line).left().growX().padLeft(10);
                entries.row();
            }
        }
    }

    private static void append(StringBuilder sb, String part) {
        if (part == null || part.isEmpty()) return;
        // The separator is added only when the builder already holds text, so it never comes
        // before the first part.
        if (sb.length() > 0) sb.append("  |  ");
        sb.append(part);
    }

    /** Shows the loading indicator until {@link #finishLoading()}. */
    public void flagLoading() {
        loadingIndicator.activate(this);
    }

    public void finishLoading() {
        loadingIndicator.deactivate();
        // Layout runs first so the pane knows the height of the rows just added before the scroll
        // position is set.
        pane.layout();
        pane.setScrollY(0);
    }
}
