/*
 * Preset reaction configs built with a fluent builder. Each builder copies its starting config and
 * edits that copy, so the passed-in config never changes. Unset triggers keep IGNORE and the
 * after-combat behaviour keeps STOP.
 */
package com.elvovel.voidspace.shared.aspects.ai;

import com.elvovel.common.shared.util.Dev;

public class AIReactionConfigs {

  public static AIReactionConfig IGNORE = builder().build();
  /**
   * The same object as IGNORE, not a copy.
   */
  public static AIReactionConfig PASSIVE = IGNORE;

  public static AIReactionConfig AGGRESSIVE = builder()
      .onLowHealth(AIReaction.FLEE)
      .onNearbyEnemy(AIReaction.HUNT)
      .onAttacked(AIReaction.HUNT)
      .onAfterCombat(AfterCombatBehaviour.RETURN)
      .build();

  public static AIReactionConfig DEFENSIVE_RETALIATE = builder()
      .onLowHealth(AIReaction.FLEE)
      .onAttacked(AIReaction.HUNT)
      .onAfterCombat(AfterCombatBehaviour.RETURN)
      .build();

  public static AIReactionConfig DEFENSIVE_FLEE = builder()
      .onLowHealth(AIReaction.FLEE)
      .onAttacked(AIReaction.FLEE)
      .onAfterCombat(AfterCombatBehaviour.RETURN)
      .build();

  public static AIReactionConfig EVASIVE = builder()
      .onLowHealth(AIReaction.FLEE)
      .onNearbyEnemy(AIReaction.FLEE)
      .onAttacked(AIReaction.FLEE)
      .build();

  /**
   * Same reactions as AGGRESSIVE, but the after-combat behaviour stays at the default STOP.
   */
  public static AIReactionConfig INFECTED = builder()
      .onLowHealth(AIReaction.FLEE)
      .onNearbyEnemy(AIReaction.HUNT)
      .onAttacked(AIReaction.HUNT)
      .build();

  public static Builder builder() {
    return builder(new AIReactionConfig());
  }

  /**
   * build returns the builder's one working copy each time, so setter calls after build still
   * change the object already returned.
   */
  public static Builder builder(AIReactionConfig config) {
    return new Builder(config);
  }

  public static class Builder {

    private final AIReactionConfig config;

    private Builder(AIReactionConfig config) {
      this.config = new AIReactionConfig(config);
    }

    public AIReactionConfig build() {
      return config;
    }

    /**
     * Each setter passes its value through Dev.checkNotNull and returns this for chaining.
     */
    public Builder onLowHealth(AIReaction combatState) {
      config.onLowHealth = Dev.checkNotNull(combatState);
      return this;
    }

    public Builder onNearbyEnemy(AIReaction combatState) {
      config.onNearbyEnemy = Dev.checkNotNull(combatState);
      return this;
    }

    public Builder onAttacked(AIReaction combatState) {
      config.onAttacked = Dev.checkNotNull(combatState);
      return this;
    }

    public Builder onAfterCombat(AfterCombatBehaviour afterCombat) {
      config.afterCombat = Dev.checkNotNull(afterCombat);
      return this;
    }

  }
}
