/*
 * Contract for a grid-based path graph: it is configured with column and row counts, map bounds
 * and a debug flag, and it tracks permanent objects by reference with their physical core aspect,
 * location and rotation. It answers path queries by filling outPath with waypoints and returning
 * success, and reports whether setup has run and whether a reference is already registered.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public interface IGraphManager {

    void setupGraph(int columnCount, int rowCount, float mapLeft, float mapBottom, float mapRight, float mapTop, boolean debug);

    void register(UPObjectReference permanentRef, UPPhysicalCoreAspect collisionCoreAspect, UPVector location, float rotation);

    void unregister(UPObjectReference permanentRef);

    void update(UPObjectReference permanentRef, UPVector location, float rotation);

    boolean findPath(float startX, float startY, float endX, float endY, boolean hierarchical, Array<Vector2> outPath);

    boolean isSetup();

    boolean checkIfAlreadyRegistered(UPObjectReference permanentRef);
}
