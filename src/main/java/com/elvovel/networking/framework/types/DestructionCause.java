package com.elvovel.networking.framework.types;

import java.util.Objects;

/**
 * Why an object was destroyed: a type (such as "Damage" or "Sync") and a message. The key
 * "type:message" is what is sent and registered; causes are equal when their keys are.
 */
public class DestructionCause {
  // Data Fields
  private final String type;
  private final String message;


  // Constructors
  public DestructionCause(String type, String message) {
    this.type = Objects.requireNonNull(type);
    this.message = Objects.requireNonNull(message);
  }


  // Public Methods
  public String getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }

  public String getKey() {
    return type + ":" + message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DestructionCause)) return false;
    return getKey().equals(((DestructionCause) o).getKey());
  }

  @Override
  public int hashCode() {
    return getKey().hashCode();
  }

  @Override
  public String toString() {
    return getKey();
  }
}
