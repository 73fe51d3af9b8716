/*
 * A* heuristic that sums the x and y distances between two nodes' positions and divides by 4800,
 * giving an estimate in units of 4800 world units.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;

class ManhattanHeuristic<N extends IPathNode> implements Heuristic<N> {

    private final Vector2 vectorOne = new Vector2();
    private final Vector2 vectorTwo = new Vector2();
    private final IGraphManager graphManager;

    ManhattanHeuristic(IGraphManager graphManager) {
        this.graphManager = graphManager;
    }

    @Override
    public float estimate(N node, N endNode) {
        // A missing node is treated as unreachably far.
        if (node == null || endNode == null) return Float.MAX_VALUE;
        // Both scratch vectors are reused across calls, so an estimate allocates nothing; nodes
        // 9600 apart in x and 0 apart in y give an estimate of 2.
        node.getPosition(graphManager, vectorOne);
        endNode.getPosition(graphManager, vectorTwo);
        return ((UPMath.abs(vectorTwo.x - vectorOne.x) + UPMath.abs(vectorTwo.y - vectorOne.y)) / 4800f);
    }
}
