/*
 * Checked exception that adds no fields, message or behaviour.
 */
package com.elvovel.networking.framework.types;

public class LongContextStackException extends Exception {
}
