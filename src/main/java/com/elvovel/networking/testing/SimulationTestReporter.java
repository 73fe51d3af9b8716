/*
 * Collects test findings: it counts errors and passes every formatted message to a
 * MessageReporter, prefixed with a path built from a stack of descriptions that enter pushes and
 * leave pops. When the stack is empty, the prefix is the baseline simulator's current tick. Debug
 * messages are dropped unless debug mode is on.
 */
package com.elvovel.networking.testing;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class SimulationTestReporter {

    private int numErrors = 0;
    private boolean debugMode = false;
    /**
     * push adds at the head, so printStack lists the innermost entry first: after enter("A") and
     * enter("B") it gives "B<-A".
     */
    private final Deque<String> stack = new LinkedList<>();
    private final SimulatorTestSetup setup;
    private final MessageReporter messageReporter;

    public SimulationTestReporter(SimulatorTestSetup setup, MessageReporter messageReporter) {
        this.setup = setup;
        this.messageReporter = messageReporter;
    }

    public void error(String message) {
        numErrors++;
        report(getInfo() + ": " + message, ReportLevel.ERROR);
    }

    public void error(String message, Object processingObject, Object reprocessingObject) {
        // The count goes up by one although three messages are written.
        numErrors++;
        report("Error: " + getInfo() + ": " + message, ReportLevel.ERROR);
        report("Processing  : " + processingObject, ReportLevel.ERROR);
        report("Reprocessing: " + reprocessingObject, ReportLevel.ERROR);
    }

    public void info(String message) {
        report(getInfo() + ": " + message, ReportLevel.INFO);
    }

    public void debug(String message) {
        if (debugMode) {
            report(getInfo() + " " + message, ReportLevel.DEBUG);
        }
    }

    public void enter(String description) {
        stack.push(description);
    }

    public void leave() {
        // Popping an empty LinkedList throws NoSuchElementException, so each leave needs a
        // matching earlier enter.
        stack.pop();
    }

    private String getInfo() {
        if (stack.isEmpty()) {
            return "Tick " + getTick();
        } else {
            return printStack();
        }
    }

    public String printStack() {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = stack.iterator();
        while (iterator.hasNext()) {
            String element = iterator.next();
            builder.append(element);
            if (iterator.hasNext()) builder.append("<-");
        }
        return builder.toString();
    }

    protected void report(String message, ReportLevel level) {
        messageReporter.report(message, level);
    }

    public boolean hasErrors() {
        return numErrors > 0;
    }

    protected int getTick() {
        // Reads the tick through the setup's baseline simulator each time, so the setup must have
        // one when a message is reported with an empty stack.
        return setup.getBaselineSimulator().getCurrentTick();
    }

    public int getNumErrors() {
        return numErrors;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getStackDepth() {
        return stack.size();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public static enum ReportLevel {
        ERROR,
        INFO,
        DEBUG;
    }
}
