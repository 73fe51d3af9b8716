package com.elvovel.networking.framework.types;

/**
 * A monitor on a field that is scheduled whenever the field's value changes.
 * Each field can have only one monitor.
 */
public interface FieldMonitor<T> {


}
