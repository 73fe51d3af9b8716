/*
 * Holds the mesh graph that the A* search walks. Nodes get running integer indices, connections
 * are kept per node in both directions, and nodes are grouped by sector so a whole sector can be
 * dropped at once. addNode and connectNodes build the graph, while clearSector tears a sector down
 * through removeNode, returning connections, nodes and triangle index arrays to their pools. Two
 * hierarchy levels are declared, and convertNodeBetweenLevels moves between them through each
 * node's upNode and downNode links.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedHierarchicalGraph;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class NavmeshPathfindingGraph extends IndexedHierarchicalGraph<NavmeshGraphManager.MeshPathNode> {
    private final MeshConnectionPool meshConnectionPool;

    private final Map<NavmeshGraphManager.MeshPathNode, Integer> nodeIndices;
    final Map<Integer, NavmeshGraphManager.MeshPathNode> nodeByIndex;
    private final Map<NavmeshGraphManager.MeshPathNode, Array<Connection<NavmeshGraphManager.MeshPathNode>>> connections;
    final Map<Integer, Array<NavmeshGraphManager.MeshPathNode>> nodeBySector;
    /**
     * Next index to hand out. It only grows, so indices of removed nodes are not reused, and
     * getNodeCount reports every index ever given rather than the live node count.
     */
    private int index = 0;

    private final PathfindingPools.NodePool nodePool;
    private final PathfindingPools.TrianglePool trianglePool;

    NavmeshPathfindingGraph(PathfindingPools.NodePool nodePool, PathfindingPools.TrianglePool trianglePool){
        super(2);
        this.meshConnectionPool = new MeshConnectionPool();
        this.nodeIndices = new HashMap<>();
        this.nodeByIndex = new HashMap<>();
        this.connections = new HashMap<>();
        this.nodeBySector = new HashMap<>();

        this.nodePool = nodePool;
        this.trianglePool = trianglePool;
    }


    @Override
    public NavmeshGraphManager.MeshPathNode convertNodeBetweenLevels(int inputLevel, NavmeshGraphManager.MeshPathNode node, int outputLevel) {
        // A node with no link at the target level is returned unchanged, so a single-level node
        // stands for itself on both levels.
        NavmeshGraphManager.MeshPathNode returnNode = node;

        // If we're going to a higher level
        if (inputLevel < outputLevel) {
            if (node.upNode != null) returnNode = node.upNode;
        }
        // If we're going to a lower level
        else if (inputLevel > outputLevel) {
            if (node.downNode != null) returnNode = node.downNode;
        }

        return returnNode;
    }


    @Override
    public int getIndex(NavmeshGraphManager.MeshPathNode node) {
        // Unboxing throws a NullPointerException for a node that was never added or has been
        // removed.
        return nodeIndices.get(node);
    }

    @Override
    public int getNodeCount() {
        return index;
    }


    @Override
    public Array<Connection<NavmeshGraphManager.MeshPathNode>> getConnections(NavmeshGraphManager.MeshPathNode fromNode) {
        // Creates an empty list on first request, so asking about an unknown node adds an entry
        // instead of returning null.
        if (!connections.containsKey(fromNode)){
            connections.put(fromNode, new Array<>());
        }
        return connections.get(fromNode);
    }

    /**
     * Indices are handed out in call order; adding the same node twice gives it a new index and
     * leaves the old one in nodeByIndex.
     */
    void addNode(NavmeshGraphManager.MeshPathNode node, int sectorIndex) {
        this.nodeIndices.put(node, index);
        this.nodeByIndex.put(index, node);
        index++;

        // Nodes without a sector (-1) are not tracked per sector
        if (sectorIndex == -1) return;

        if (!nodeBySector.containsKey(sectorIndex)) nodeBySector.put(sectorIndex, new Array<>());
        nodeBySector.get(sectorIndex).add(node);
    }

    private void removeNode(NavmeshGraphManager.MeshPathNode node) {
        // Unknown nodes are ignored, so a second removal of the same node does nothing.
        if (!this.nodeIndices.containsKey(node)) return;

        // Free the index
        this.nodeByIndex.remove(this.nodeIndices.remove(node));

        // Iterate through all other nodes
        for (NavmeshGraphManager.MeshPathNode otherNode : nodeIndices.keySet()) {
            Array<Connection<NavmeshGraphManager.MeshPathNode>> connections = getConnections(otherNode);
            Iterator<Connection<NavmeshGraphManager.MeshPathNode>> it = connections.iterator();
            while (it.hasNext()) {
                Connection<NavmeshGraphManager.MeshPathNode> connection = it.next();
                // If we found a connection to the node we're disconnecting
                if (connection.getToNode() == node) {
                    // Disconnect them
                    meshConnectionPool.free(connection);
                    it.remove();
                }
            }
        }
        // Free the node's connections
        this.connections.remove(node);

        // After this, the node and its index array belong to the pools and may be handed out
        // again, so callers must not keep references to them.
        if (node.indices != null) trianglePool.free(node.indices);
        nodePool.free(node);
    }


    void connectNodes(NavmeshGraphManager.MeshPathNode from, NavmeshGraphManager.MeshPathNode to) {

        // Both nodes must already be added, or nothing happens. Links are made in both directions
        // and an existing link in either direction is not duplicated, so repeated calls are
        // idempotent.
        if (!this.nodeIndices.containsKey(from) || !this.nodeIndices.containsKey(to)) return;

        if (!this.connections.containsKey(from)) {
            this.connections.put(from, new Array<>());
        }
        Array<Connection<NavmeshGraphManager.MeshPathNode>> nodeConnections = this.connections.get(from);
        boolean skip = false;
        for (Connection<NavmeshGraphManager.MeshPathNode> connection : nodeConnections) {
            if (connection.getToNode() == to) {
                skip = true;
                break;
            }
        }
        if (!skip) {
            MeshConnection connection = (MeshConnection) meshConnectionPool.obtain();
            connection.from = from;
            connection.to = to;
            nodeConnections.add(connection);
        }

        if (!this.connections.containsKey(to)) {
            this.connections.put(to, new Array<>());
        }
        nodeConnections = this.connections.get(to);
        skip = false;
        for (Connection<NavmeshGraphManager.MeshPathNode> connection : nodeConnections) {
            if (connection.getToNode() == from) {
                skip = true;
                break;
            }
        }
        if (!skip) {
            MeshConnection connection = (MeshConnection) meshConnectionPool.obtain();
            connection.from = to;
            connection.to = from;
            nodeConnections.add(connection);
        }
    }

    void clearSector(int index) {
        if (!this.nodeBySector.containsKey(index)) return;

        Array<NavmeshGraphManager.MeshPathNode> sectorNodes = nodeBySector.get(index);
        // The sector's list is removed only after the loop, because removeNode never touches
        // nodeBySector.
        for (NavmeshGraphManager.MeshPathNode node: sectorNodes) {
            removeNode(node);
        }
        this.nodeBySector.remove(index);
    }

    private static class MeshConnectionPool extends Pool<Connection<NavmeshGraphManager.MeshPathNode>> {

        MeshConnectionPool() {
            // Starts with room for 64 and keeps at most 5000 * 64 = 320000 free connections.
            super(64, 5000 * 64);
        }

        @Override
        protected Connection<NavmeshGraphManager.MeshPathNode> newObject() {
            return new MeshConnection();
        }
    }

    static class MeshConnection implements Connection<NavmeshGraphManager.MeshPathNode> {

        NavmeshGraphManager.MeshPathNode from, to;

        @Override
        public float getCost() {
            // Moving along a connection costs the destination node's cost, so each node's cost is
            // paid when it is entered.
            return to.cost;
        }

        @Override
        public NavmeshGraphManager.MeshPathNode getFromNode() {
            return from;
        }

        @Override
        public NavmeshGraphManager.MeshPathNode getToNode() {
            return to;
        }
    }
}
