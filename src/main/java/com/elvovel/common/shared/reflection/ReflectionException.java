/*
 * Checked exception for reflection failures that can wrap the underlying cause.
 */
package com.elvovel.common.shared.reflection;

public class ReflectionException extends Exception {
   public ReflectionException() {
   }

   public ReflectionException(final Throwable cause) {
      super(cause);
   }
}
