/*
 * After-combat choices, each mapped to a combat state: STOP to NONE, RETURN to RETURN.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AfterCombatBehaviour {
  STOP(AICombatState.NONE),
  RETURN(AICombatState.RETURN);

  public final AICombatState state;

  private AfterCombatBehaviour(AICombatState state) {
    this.state = state;
  }
}
