/*
 * Holds an immutable slot description (name, field matcher, empty-slot icon, description) and
 * combines two of them field by field. merge prefers the primary's non-null values and joins both
 * field matchers, so a layered configuration can override text while accumulating match rules.
 * EMPTY_CONFIG, with every field null, is passed over by merge in favour of the other argument.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.gamecomponents.client.dialogs.inventory.SlotConfig;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;

import java.util.Objects;

public class SlotConfiguration implements SlotConfig {

    /**
     * Compared by identity in merge, so a separately built all-null configuration skips the
     * shortcut and goes through the field-by-field path instead.
     */
    public static final SlotConfiguration EMPTY_CONFIG = new SlotConfiguration(null, null, null, null);

    private final String name;
    private final FieldMatcher fieldMatcher;
    private final String emptySlotIcon;
    private final String description;

    public SlotConfiguration(String name, FieldMatcher fieldMatcher, String emptySlotIcon, String description) {
        this.name = name;
        this.fieldMatcher = fieldMatcher;
        this.emptySlotIcon = emptySlotIcon;
        this.description = description;
    }

    public static SlotConfiguration merge(SlotConfiguration primary, SlotConfiguration secondary) {
        if (primary == null && secondary == null) {
            return EMPTY_CONFIG;
        }

        // A null or EMPTY_CONFIG side yields the other argument itself, not a copy.
        if (primary == null || primary == EMPTY_CONFIG) {
            return secondary;
        } else if (secondary == null || secondary == EMPTY_CONFIG) {
            return primary;
        } else {
            // For each string field the primary's value wins unless it is null; e.g. primary name
            // null and secondary "Weapon" gives "Weapon".
            String name = primary.name != null ? primary.name : secondary.name;

            FieldMatcher fieldMatcher;
            // When both have matchers, their serialized rules are concatenated, primary first then
            // secondary, into one JSONArray that builds a new FieldMatcher.
            if (primary.fieldMatcher != null && secondary.fieldMatcher != null) {
                JSONArray array = new JSONArray();
                array.addAll(primary.fieldMatcher.serialize());
                array.addAll(secondary.fieldMatcher.serialize());
                fieldMatcher = new FieldMatcher(array);
            } else {
                fieldMatcher = primary.fieldMatcher != null ? primary.fieldMatcher : secondary.fieldMatcher;
            }

            String emptySlotIcon = primary.emptySlotIcon != null ? primary.emptySlotIcon : secondary.emptySlotIcon;
            String description = primary.description != null ? primary.description : secondary.description;
            return new SlotConfiguration(name, fieldMatcher, emptySlotIcon, description);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public FieldMatcher getFieldMatcher() {
        return fieldMatcher;
    }

    @Override
    public String getEmptySlotIcon() {
        return emptySlotIcon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Value equality over all four fields, kept consistent with hashCode, which hashes the same
     * four.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SlotConfiguration that = (SlotConfiguration) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(fieldMatcher, that.fieldMatcher) &&
                Objects.equals(emptySlotIcon, that.emptySlotIcon) &&
                Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fieldMatcher, emptySlotIcon, description);
    }
}
