/*
 * Mutable order for an AI: a command type plus an optional target, waypoint list and reaction
 * config, all public fields.
 */
package com.elvovel.voidspace.shared.aspects.ai;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.List;

public class AICommand {
  public AICommandType type;
  public UPObjectReference target;
  public List<UPVector> waypoints;
  public AIReactionConfig reactionConfig;

  public AICommand() {}

  public AICommand(AICommandType type) {
    // The type is passed through Dev.checkNotNull; the no-argument constructor leaves every field
    // null.
    this.type = Dev.checkNotNull(type);
  }

  /**
   * Copies the waypoint list into a new ArrayList, so adding or removing waypoints does not touch
   * the source. The vectors, target and reaction config stay shared references; null waypoints
   * stay null.
   */
  public AICommand(AICommand command) {
    this.type = command.type;
    this.target = command.target;
    if (command.waypoints != null) {
      this.waypoints = new ArrayList<>(command.waypoints);
    }
    this.reactionConfig = command.reactionConfig;
  }
}
