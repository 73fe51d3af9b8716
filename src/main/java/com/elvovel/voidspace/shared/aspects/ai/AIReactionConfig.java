/*
 * Holds one reaction per trigger (low health, attacked, nearby enemy) plus the after-combat
 * behaviour, defaulting to IGNORE and STOP.
 */
package com.elvovel.voidspace.shared.aspects.ai;

public class AIReactionConfig {

  public AIReaction onLowHealth = AIReaction.IGNORE;
  public AIReaction onAttacked = AIReaction.IGNORE;
  public AIReaction onNearbyEnemy = AIReaction.IGNORE;
  public AfterCombatBehaviour afterCombat = AfterCombatBehaviour.STOP;

  public AIReactionConfig() {}

  /**
   * All four values are enum constants, so the copy shares nothing mutable with the source.
   */
  public AIReactionConfig(AIReactionConfig config) {
    this.onLowHealth = config.onLowHealth();
    this.onAttacked = config.onAttacked();
    this.onNearbyEnemy = config.onNearbyEnemy();
    this.afterCombat = config.afterCombat();
  }

  public AIReaction onLowHealth() {
    return onLowHealth;
  }

  public AIReaction onAttacked() {
    return onAttacked;
  }

  public AIReaction onNearbyEnemy() {
    return onNearbyEnemy;
  }

  public AfterCombatBehaviour afterCombat() {
    return afterCombat;
  }

}
