package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Dev;

import java.util.HashMap;
import java.util.Map;

/**
 * Central repository for all {@link DestructionCause} objects.  This is a Singleton.
 */
public class DestructionCauseRegistry {
  // Static Constants
  public static final DestructionCauseRegistry INSTANCE = new DestructionCauseRegistry();


  // Data Fields
  private final Map<String, DestructionCause> registeredCauses = new HashMap<>();


  // Public Methods
  public DestructionCause register(DestructionCause cause) {
    // A second cause with the same key replaces the first. The cause is returned so it can be
    // registered as a static field initializer.
    registeredCauses.put(cause.getKey(), cause);
    return cause;
  }

  /**
   * Keys that were never registered are split at the first colon. "a:b:c" gives type "a" and
   * message "b:c". A key without a colon fails Dev.check.
   */
  public DestructionCause getCause(String key) {
    DestructionCause cause = registeredCauses.get(key);
    if (cause!=null) {
      return cause;
    }

    // If we didn't find a pre-registered cause, parse it out, or create it
    int colonIndex = key.indexOf(":");
    Dev.check(colonIndex!=-1, "Bad destruction-cause key: "+key);

    String type = key.substring(0, colonIndex);
    String message = key.substring(colonIndex+1);

    // A parsed cause is not stored, so each lookup of an unregistered key builds a new object.
    cause = new DestructionCause(type, message);
    return cause;
  }
}
