/*
 * Two plain constants, STATIC_ONLY and INCLUDE_DYNAMIC, with no fields or behavior.
 */
package com.elvovel.networking.framework.types;

public enum DelegateMode {
  STATIC_ONLY,
  INCLUDE_DYNAMIC;
}
