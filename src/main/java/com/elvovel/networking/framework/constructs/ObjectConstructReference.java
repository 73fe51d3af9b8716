/*
 * Declares no methods; it only types the handles that links use to point at an object construct.
 */
package com.elvovel.networking.framework.constructs;

public interface ObjectConstructReference {
}
