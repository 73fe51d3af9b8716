/*
 * Each reaction carries the combat state it maps to. IGNORE carries null, so readers of state must
 * handle null.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AIReaction {
  IGNORE(null),
  STOP(AICombatState.NONE),
  HUNT(AICombatState.HUNT),
  FLEE(AICombatState.FLEE),
  ;

  public final AICombatState state;

  private AIReaction(AICombatState state) {
    this.state = state;
  }
}
