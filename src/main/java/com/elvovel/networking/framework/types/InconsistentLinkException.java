/*
 * Checked exception with no message, state or constructors of its own.
 */
package com.elvovel.networking.framework.types;

@SuppressWarnings("unused")
public class InconsistentLinkException extends Exception {
}
