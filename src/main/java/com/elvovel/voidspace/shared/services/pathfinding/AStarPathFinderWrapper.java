/*
 * Runs A* searches over an indexed hierarchical graph, either through a hierarchical finder that
 * hands each level to a flat indexed A* finder, or through that flat finder directly. Both search
 * methods first compare the graph's current node count with the cached count. When the count
 * differs they rebuild both finders, so nodes can be added or removed between searches.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.pfa.HierarchicalPathFinder;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.ai.pfa.indexed.IndexedHierarchicalGraph;

public class AStarPathFinderWrapper<N extends IPathNode> {

    private final IndexedHierarchicalGraph<N> graph;
    /**
     * Node count the finders were built for; the indexed finder sizes its per-node records from
     * the count at construction, so a mismatch triggers a rebuild.
     */
    private int graphNodeCount;
    private IndexedAStarPathFinder<N> graphFinder;
    private HierarchicalPathFinder<N> hierarchicalFinder;

    AStarPathFinderWrapper(IndexedHierarchicalGraph<N> graph) {
        this.graph = graph;
        graphNodeCount = graph.getNodeCount();
        graphFinder = new IndexedAStarPathFinder<>(graph);
        hierarchicalFinder = new HierarchicalPathFinder<>(graph, graphFinder);
    }

    boolean searchNodePath(N startNode, N endNode, Heuristic<N> heuristic, GraphPath<N> outPath) {
        checkGraphValidity();
        return hierarchicalFinder.searchNodePath(startNode, endNode, heuristic, outPath);
    }

    boolean searchFlatNodePath(N startNode, N endNode, Heuristic<N> heuristic, GraphPath<N> outPath) {
        checkGraphValidity();
        return graphFinder.searchNodePath(startNode, endNode, heuristic, outPath);
    }

    // Rebuilds the finders when the graph's node count has changed.
    private void checkGraphValidity() {
        if (graphNodeCount != graph.getNodeCount()) {
            graphNodeCount = graph.getNodeCount();
            graphFinder = new IndexedAStarPathFinder<>(graph);
            hierarchicalFinder = new HierarchicalPathFinder<>(graph, graphFinder);
        }
    }
}
