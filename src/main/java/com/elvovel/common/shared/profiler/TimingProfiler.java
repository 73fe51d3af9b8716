package com.elvovel.common.shared.profiler;

import com.elvovel.common.shared.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures nested, named sections as a tree: a section started while another runs becomes its
 * child. Each node sums its time and how often it ran; {@link #printAndReset()} logs the tree
 * with totals, per-tick averages and the counters. While disabled nothing is measured.
 */
abstract class TimingProfiler implements Profiler {

    private final Logger log = Logger.getLogger(getClass());

    private static final class Node {
        final String name;
        final Node parent;
        final Map<String, Node> children = new LinkedHashMap<>();
        long totalNanos;
        long startNanos;
        int calls;

        Node(String name, Node parent) {
            this.name = name;
            this.parent = parent;
        }
    }

    private Node root = new Node("root", null);
    private Node current = root;
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    private int ticks;
    private boolean enabled;

    protected long nanoTime() {
        return System.nanoTime();
    }

    @Override
    public synchronized void observeTickStart() {
        if (enabled)
            ticks++;
    }

    @Override
    public synchronized void clearAll() {
        root = new Node("root", null);
        current = root;
        counters.clear();
        ticks = 0;
    }

    @Override
    public synchronized void incCounter(String name) {
        if (!enabled)
            return;
        Integer count = counters.get(name);
        counters.put(name, count == null ? 1 : count + 1);
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized void enable() {
        enabled = true;
    }

    /**
     * Stops measuring; sections still open are dropped without being counted.
     */
    @Override
    public synchronized void disable() {
        enabled = false;
        current = root;
    }

    @Override
    public synchronized ProfilerAutoCloseable start(String name) {
        if (!enabled)
            return () -> {
            };
        Node node = current.children.get(name);
        if (node == null) {
            node = new Node(name, current);
            current.children.put(name, node);
        }
        node.startNanos = nanoTime();
        current = node;
        return () -> end(name);
    }

    /**
     * Ends the innermost open section of that name, closing any sections opened inside it that
     * are still open. A name with no open section is ignored.
     */
    @Override
    public synchronized void end(String name) {
        if (!enabled)
            return;
        Node node = current;
        while (node != root && !node.name.equals(name))
            node = node.parent;
        if (node == root)
            return;
        long now = nanoTime();
        for (Node n = current; n != node.parent; n = n.parent) {
            n.totalNanos += now - n.startNanos;
            n.calls++;
        }
        current = node.parent;
    }

    /**
     * Closes every open section, e.g. after an exception skipped their ends.
     */
    @Override
    public synchronized void ensureRoot() {
        while (current != root)
            end(current.name);
    }

    @Override
    public synchronized void printAndReset() {
        List<String> lines = new ArrayList<>();
        lines.add("Profile over " + ticks + " ticks:");
        for (Node child : root.children.values())
            describe(child, "  ", lines);
        for (Map.Entry<String, Integer> counter : counters.entrySet())
            lines.add("  counter " + counter.getKey() + " = " + counter.getValue());
        log.info(String.join("\n", lines));
        clearAll();
    }

    private void describe(Node node, String indent, List<String> lines) {
        double totalMs = node.totalNanos / 1e6;
        String perTick = ticks > 0 ? String.format(", %.3f ms/tick", totalMs / ticks) : "";
        lines.add(String.format("%s%s: %.3f ms in %d calls%s", indent, node.name, totalMs, node.calls, perTick));
        for (Node child : node.children.values())
            describe(child, indent + "  ", lines);
    }
}
