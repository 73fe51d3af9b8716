/*
 * Receives every formatted message from SimulationTestReporter with its level.
 */
package com.elvovel.networking.testing;

public interface MessageReporter {

    void report(String message, SimulationTestReporter.ReportLevel level);

}
