/*
 * Three neutral-handling constants, with no data attached.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AINeutralBehaviour {
  NONE,
  AS_ENEMY,
  AS_FRIEND
}
