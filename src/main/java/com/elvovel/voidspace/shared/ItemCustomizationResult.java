package com.elvovel.voidspace.shared;

/**
 * Outcome of an item customization request: SUCCESS, one constant for each known failure cause,
 * and ERROR as a catch-all for server-side errors.
 */
public enum ItemCustomizationResult {
    /**
     * The customization was successfully completed.
     */
    SUCCESS,
    /**
     * The requester did not have a valid customization token.
     */
    BAD_TOKEN,
    /**
     * The item being customized could not be found.
     */
    OBJECT_NOT_FOUND,
    /**
     * The item was already customized so it couldn't be customized.
     */
    OBJECT_ALREADY_CUSTOMIZED,
    /**
     * Some kind of server-side error occurred.
     */
    ERROR
}
