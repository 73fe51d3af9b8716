package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Navigation over controls laid out in rows: left and right go along a row, up and down go to the
 * control in the same column of the row above or below (or the row's last one if it is shorter).
 */
public class MatrixUINavigation extends UINavigation {

    private static final float ROW_TOLERANCE = 4f;

    public MatrixUINavigation(H5ELayer layer) {
        super(layer);
    }

    @Override
    protected Actor findNext(Actor from, Direction direction, List<Actor> candidates) {
        List<List<Actor>> rows = rows(candidates);
        int row = -1, column = -1;
        for (int r = 0; r < rows.size() && row < 0; r++) {
            column = rows.get(r).indexOf(from);
            if (column >= 0) row = r;
        }
        if (row < 0) return null;
        switch (direction) {
            case LEFT:
                return column > 0 ? rows.get(row).get(column - 1) : null;
            case RIGHT:
                return column < rows.get(row).size() - 1 ? rows.get(row).get(column + 1) : null;
            case UP:
                return row > 0 ? pick(rows.get(row - 1), column) : null;
            default:
                return row < rows.size() - 1 ? pick(rows.get(row + 1), column) : null;
        }
    }

    private static Actor pick(List<Actor> row, int column) {
        return row.get(Math.min(column, row.size() - 1));
    }

    /** Groups the controls into rows from top to bottom, each sorted from left to right. */
    private static List<List<Actor>> rows(List<Actor> candidates) {
        List<Actor> sorted = new ArrayList<>(candidates);
        sorted.sort(Comparator.comparingDouble((Actor a) -> -center(a).y));
        List<List<Actor>> rows = new ArrayList<>();
        float rowY = Float.NaN;
        for (Actor actor : sorted) {
            float y = center(actor).y;
            if (rows.isEmpty() || Math.abs(y - rowY) > ROW_TOLERANCE) {
                rows.add(new ArrayList<>());
                rowY = y;
            }
            rows.get(rows.size() - 1).add(actor);
        }
        for (List<Actor> row : rows) {
            row.sort(Comparator.comparingDouble((Actor a) -> center(a).x));
        }
        return rows;
    }
}
