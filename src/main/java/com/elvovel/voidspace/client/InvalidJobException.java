/*
 * Unchecked exception type with no message or extra state.
 */
package com.elvovel.voidspace.client;

public class InvalidJobException extends RuntimeException {
}
