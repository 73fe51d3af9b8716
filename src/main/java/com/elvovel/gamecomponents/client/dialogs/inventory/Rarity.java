package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.vsdata.shared.RarityValue;

/**
 * Item rarity, from junk to legendary, with the colour, caption and icon frame style the inventory
 * shows for it. Constant names match the stored rarity strings ("RARE", ...).
 */
public enum Rarity {
    JUNK("Junk", new Color(0.55f, 0.55f, 0.55f, 1f)),
    COMMON("Common", new Color(0.9f, 0.9f, 0.9f, 1f)),
    UNCOMMON("Uncommon", new Color(0.3f, 0.9f, 0.3f, 1f)),
    RARE("Rare", new Color(0.3f, 0.55f, 1f, 1f)),
    EPIC("Epic", new Color(0.75f, 0.35f, 1f, 1f)),
    LEGENDARY("Legendary", new Color(1f, 0.6f, 0.1f, 1f));

    private final String text;
    private final Color color;

    Rarity(String text, Color color) {
        this.text = text;
        this.color = color;
    }

    public static Rarity from(RarityValue value) {
        return valueOf(value.name());
    }

    public String text() {
        return text;
    }

    /**
     * Shared instance: copy it before changing it.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Skin style name of the slot frame for this rarity, e.g. "item-icon-rare".
     */
    public String getIconStyle() {
        return "item-icon-" + name().toLowerCase();
    }
}
