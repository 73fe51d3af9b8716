package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public interface IPathBuilder {

    /**
     * Same shape as IGraphManager.findPath, with an added graphHeight value.
     */
    boolean findPath(float startX, float startY, float endX, float endY, int graphHeight, boolean hierarchical, Array<Vector2> outPath);
}
