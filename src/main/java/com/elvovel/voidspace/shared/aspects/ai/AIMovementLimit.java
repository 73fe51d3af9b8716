/*
 * Three movement limit constants, with no data attached.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AIMovementLimit {
  FREE, RANGE, TERRITORY
}
