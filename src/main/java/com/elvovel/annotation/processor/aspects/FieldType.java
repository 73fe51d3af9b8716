/*
 * Package-private constants naming four field kinds: simple, list, map and link.
 */
package com.elvovel.annotation.processor.aspects;

enum FieldType {
    SIMPLE,
    LIST,
    MAP,
    LINK
}
