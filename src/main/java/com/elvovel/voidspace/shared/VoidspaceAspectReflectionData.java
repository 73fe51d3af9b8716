/*
 * Marker interface extending AspectReflectionData without adding members.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.reflection.AspectReflectionData;

public interface VoidspaceAspectReflectionData extends AspectReflectionData {
}
