/*
 * A checked exception with no fields or message of its own.
 */
package com.elvovel.voidspace.shared.aspects;

public class CharacterNotPresentException extends Exception {
}
