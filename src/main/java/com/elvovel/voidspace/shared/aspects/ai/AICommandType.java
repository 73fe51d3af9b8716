/*
 * Kinds of order an AICommand can carry.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AICommandType {
  ATTACK,
  MISSILE,
  FOLLOW,
  MOVE,
  ACTION
}
