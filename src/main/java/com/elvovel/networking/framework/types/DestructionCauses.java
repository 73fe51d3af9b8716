/*
 * Static helpers that route destruction causes through the shared DestructionCauseRegistry
 * instance.
 */
package com.elvovel.networking.framework.types;

public class DestructionCauses {


  /**
   * Registers the cause with the shared {@link DestructionCauseRegistry}.
   */
  protected static DestructionCause register(DestructionCause cause){
    return DestructionCauseRegistry.INSTANCE.register(cause);
  }

  protected static DestructionCause register(String type, String message){
    return register(new DestructionCause(type, message));
  }

  /**
   * A key that was never registered but has the form type:message is split at its first colon into
   * a new cause, and that cause is not stored.
   */
  public static DestructionCause getCause(String key) {
    return DestructionCauseRegistry.INSTANCE.getCause(key);
  }


}
