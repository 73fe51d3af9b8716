package com.elvovel.vsdata.shared;

/**
 * Who may edit a book: only its authors, or every reader.
 */
public enum BookEditableMode {
    AUTHOR,
    EVERYONE
}
