/*
 * Presents a SkillData as an inventory item so inventory UI can show skills. Name, id, icon,
 * description, class, stackability and rarity come from the skill or its game object; the rest are
 * fixed answers: quantity 1, no extra properties or inspector components, no internal inventory,
 * tank or overlay, and no experimenting or customizing. When the skill has no game object, the
 * item class is empty, it is not stackable and it has no rarity.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalItemInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalTank;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.vsdata.shared.SkillData;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SkillInventoryItemLike implements GCInventoryItem {

    private final SkillData skillData;

    public SkillInventoryItemLike(final SkillData skillData) {
        this.skillData = skillData;
    }

    @Override
    public String getUid() {
        return skillData.id.toString();
    }

    @Override
    public Object getRawEntity() {
        return skillData;
    }

    @Override
    public String getName() {
        return skillData.getName();
    }

    @Override
    public String getItemClass() {
        if (skillData.gameObject == null) {
            return "";
        }
        return skillData.gameObject.getItemClass();
    }

    @Override
    public String getDescription() {
        // A null description becomes an empty string.
        return Strings.nullToEmpty(skillData.getDescription());
    }

    @Override
    public long getQuantity() {
        // Each skill counts as a single unit, even when isStackable reports true.
        return 1;
    }

    @Override
    public boolean isStackable() {
        if (skillData.gameObject == null) {
            return false;
        }
        // Stackability is looked up on the game object by the aspect's simple class name.
        return skillData.gameObject.hasAspect(SimpleStackableAspect.class.getSimpleName());
    }

    @Override
    public String getIconSpriteKey() {
        return skillData.icon;
    }

    @Override
    public String getRarityIconStyle() {
        // Icon style and colour fall back to COMMON when no rarity is found, while getRarityText
        // returns an empty string in that case.
        return getRarityWithDefault().getIconStyle();
    }

    @Override
    public String getRarityText() {
        final Rarity rarity = getRarity();
        if (rarity == null) {
            return "";
        }
        return rarity.text();
    }

    @Override
    public Color getRarityColor() {
        return getRarityWithDefault().getColor();
    }

    @Override
    public Map<String, InspectorParameter> getAdditionalProperties() {
        return Collections.emptyMap();
    }

    @Override
    public boolean createAdditionalInspectorComponents(final H5ELayer layer, final Table inspectorTable, final List<GCInventory<?>> inventories) {
        // Returns false without adding anything, so the inspector gets no extra rows for skills.
        return false;
    }

    @Override
    public GCInternalItemInventory getInternalInventory() {
        return null;
    }

    @Override
    public GCInternalTank getInternalTank() {
        return null;
    }

    @Override
    public String getIconOverlayKey() {
        return null;
    }

    @Override
    public boolean canBeExperimentedOn() {
        return false;
    }

    @Override
    public boolean canBeCustomized() {
        return false;
    }

    /**
     * Reads the FIELD_Rarity property, which may hold a Rarity or its name as a string, so
     * "COMMON" resolves through Rarity.valueOf; any other type, a missing property or a missing
     * game object gives null.
     */
    private Rarity getRarity() {
        if (skillData.gameObject == null) {
            return null;
        }
        final Object rarityObj = skillData.gameObject.getProperty("FIELD_Rarity");
        if (rarityObj instanceof Rarity) {
            return ((Rarity) rarityObj);
        }
        if (rarityObj instanceof String) {
            return Rarity.valueOf(((String) rarityObj));
        }
        return null;
    }

    private Rarity getRarityWithDefault() {
        final Rarity rarity = getRarity();
        return rarity != null ? rarity : Rarity.COMMON;
    }
}
