/*
 * Factory that supplies a NavmeshGraphManager wherever an IGraphManager is needed.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

public class GraphManagerModule {

    public static IGraphManager createRealGraphManager() {
        return new NavmeshGraphManager();
    }
}
