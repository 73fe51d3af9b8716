/*
 * Combat states that AIReaction and AfterCombatBehaviour constants map onto.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AICombatState {
  NONE,
  HUNT,
  FLEE,
  RETURN
}
