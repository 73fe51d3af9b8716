/*
 * Lets a node write its world position into a caller-supplied vector, looked up through the given
 * graph manager.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.Vector2;

public interface IPathNode {

    Vector2 getPosition(IGraphManager graphManager, Vector2 outPosition);
}
