/*
 * Two kinds of schema record: basic entities and aspects.
 */
package com.elvovel.gef;

public enum SchemaEntityType {
	Basic, Aspect;
}
