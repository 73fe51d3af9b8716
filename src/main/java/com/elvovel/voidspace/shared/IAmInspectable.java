/*
 * Contract for objects that supply a name, description, type, sprite key and a string map of
 * parameters for inspection.
 */
package com.elvovel.voidspace.shared;

import java.util.Map;

public interface IAmInspectable {
    String getInspectionName();
    String getInspectionDescription();
    String getInspectionType();

    Map<String, String> getInspectionParameters();

    String getInspectionSpriteTypeKey();
}
