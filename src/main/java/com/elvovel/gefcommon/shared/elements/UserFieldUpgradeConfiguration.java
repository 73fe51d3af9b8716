/*
 * Names a field to upgrade, together with a rarity label and a numeric value.
 */
package com.elvovel.gefcommon.shared.elements;

public interface UserFieldUpgradeConfiguration {
    String getName();

    String getRarity();

    Double getRarityValue();

    String getFieldName();
}
