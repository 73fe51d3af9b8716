package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public interface IPathBuilder {

    /**
     * Same shape as IGraphManager.findPath, with an added searchSkip value.
     */
    boolean findPath(float startX, float startY, float endX, float endY, int searchSkip, boolean ignoreBlocking, Array<Vector2> outPath);
}
