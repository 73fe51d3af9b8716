/*
 * Names a preset reaction config for each stance; CUSTOM carries null, so a caller must supply its
 * own config.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public enum AIStance {

  PASSIVE(AIReactionConfigs.PASSIVE),
  AGGRESSIVE(AIReactionConfigs.AGGRESSIVE),
  DEFENSIVE_RETALIATE(AIReactionConfigs.DEFENSIVE_RETALIATE),
  DEFENSIVE_FLEE(AIReactionConfigs.DEFENSIVE_FLEE),
  EVASIVE(AIReactionConfigs.EVASIVE),
  INFECTED(AIReactionConfigs.INFECTED),
  CUSTOM(null);

  private final AIReactionConfig reactionConfig;

  private AIStance(AIReactionConfig reactionConfig) {
    this.reactionConfig = reactionConfig;
  }

  /**
   * Returns the shared preset object itself, not a copy.
   */
  public AIReactionConfig reactionConfig() {
    return reactionConfig;
  }
}
