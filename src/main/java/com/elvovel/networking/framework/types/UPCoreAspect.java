package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.SpriteAspect;

import java.util.Map;
import java.util.Objects;

/**
 * The Core aspect of an object. It stores the basic information, such as class, name, description and icon.
 *
 */
public abstract class UPCoreAspect<T extends UPCoreAspect<T>> extends UPAspect<T> {

    /**
     * This event is fired before the object is destroyed.
     */
    public static final InternalEventType2Args<UPObjectReference, DestructionCause> EVENTTYPE_OnBeforeDestruction = new InternalEventType2Args<>();

    /**
     * This event is fired when the inspection info of the object is being collected.
     */
    public static final ReadonlyEventType1Args<InspectionInfoCollector> EVENTTYPE_CollectInfoMap = new ReadonlyEventType1Args<>();

    /**
     * Returned by getIconWithoutFallback whenever an error state is set, whatever FIELD_Icon
     * holds.
     */
    public static final SpriteTypeReference ERROR_SPRITE_TYPE_REF   = new SpriteTypeReference("images/icons/error-flat.png");
    /**
     * Also the default of FIELD_Icon. getIcon treats it as "no icon chosen" and then tries the
     * sprite aspect.
     */
    public static final SpriteTypeReference UNKNOWN_SPRITE_TYPE_REF = new SpriteTypeReference("images/icons/unknown-icon-2.png");

    public UPCoreAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * The "class" of the underlying object.
     */
    final SimpleField<String> FIELD_Class = new SimpleField<>(this, String.class, "unknown-class", FieldValidators.notEmpty());

    public String getInfoClass() {
        return FIELD_Class.get();
    }

    public void setInfoClass(String clazz) {
        FIELD_Class.set(clazz);
    }


    /**
     * A short name for this object to be displayed on some higher-level interfaces.
     * May be undescriptive with regards to specific usage. Not intended for end-user use.
     */
    final SimpleField<String> FIELD_Name = new SimpleField<>(this, String.class, "unknown-name", FieldValidators.notEmpty());

    public String getInfoName() {
        return FIELD_Name.get();
    }

    public void setInfoName(String name) {
        FIELD_Name.set(name);
    }
    /**
     * Object description text. Intended for end-user display.
     */
    final SimpleField<String> FIELD_Description = new SimpleField<>(this, String.class, "", FieldValidators.notNull(String.class));

    public String getDescription() {
        return FIELD_Description.get();
    }

    /**
     * Custom end-user set nickname for this object, intended to override the standard object name.
     * Traditionally an object is named based on its basic definition (ex: Titanium Mining Laser)
     * but an end user may like to name it "Jim" if it is their favorite laser.
     */
    final SimpleField<String> FIELD_Nickname = new SimpleField<>(this, String.class, null);

    public String getNickname() {
        return FIELD_Nickname.get();
    }

    /**
     * Intended "rarity" descriptor for this object. Defined arbitrarily by the object definer.
     */
    final SimpleField<String> FIELD_Rarity = new SimpleField<>(this, String.class, null);

    public String getRarity() {
        return FIELD_Rarity.get();
    }

    /**
     * The raw icon of this object, used unless the object is in an error state.
     */
    final SimpleField<SpriteTypeReference> FIELD_Icon = new SimpleField<>(this, SpriteTypeReference.class, UNKNOWN_SPRITE_TYPE_REF, FieldValidators.notNull());

    /**
     * A non-null value means the object is in an error state; see hasErrorState.
     */
    final SimpleField<ErrorState> FIELD_ErrorState = new SimpleField<>(this, ErrorState.class);

    public ErrorState getErrorState() {
        return FIELD_ErrorState.get();
    }

    final SimpleField<String> FIELD_ErrorMessage = new SimpleField<>(this, String.class);

    /**
     * A null or empty nickname falls back to the info name, which defaults to "unknown-name".
     */
    public String getNameOrNichname() {
        String nickname = getNickname();
        if (Strings.isEmpty(nickname))
            return getInfoName();

        return nickname;
    }

    public void setNickname(String value) {
        FIELD_Nickname.set(value);
    }

    /**
     * The error icon wins over the raw icon. The result may still be the unknown placeholder when
     * no icon was set.
     */
    public SpriteTypeReference getIconWithoutFallback() {
        if (hasErrorState()) {
            return ERROR_SPRITE_TYPE_REF;
        }
        return getRawIcon();
    }

    /**
     * Fallback order: the error icon first, then the raw icon. If that is null or the unknown
     * placeholder, the sprite aspect's key is used when it has one. Otherwise the placeholder (or
     * null) is returned unchanged.
     */
    public SpriteTypeReference getIcon() {
        SpriteTypeReference imageKey = getIconWithoutFallback();
        if (imageKey == null || imageKey.equals(UNKNOWN_SPRITE_TYPE_REF)) {
            SpriteAspect sprite = getAspectDirect(SpriteAspect.class);
            if (sprite != null) {
                SpriteTypeReference spriteKey = sprite.getSpriteTypeKeyWithoutFallback();
                if (spriteKey != null) {
                    return spriteKey;
                }
            }
        }
        return imageKey;
    }

    /**
     * Returns null when getIcon yields no icon.
     */
    public String getIconKey() {
        SpriteTypeReference icon = getIcon();
        if (icon == null) {
            return null;
        }
        return icon.getKey();
    }

    protected SpriteTypeReference getRawIcon() {
        return FIELD_Icon.get();
    }

    final SimpleField<String> FIELD_CustomizationData = new SimpleField<>(this, String.class);

    final MapField<String, String> FIELD_FieldRarities = new MapField<>(this, String.class, String.class);

    public Map<String, String> getFieldRarities() {
        return FIELD_FieldRarities.get();
    }

    public String getCustomizationData() {
        return FIELD_CustomizationData.get();
    }

    public void setCustomizationData(String data) {
        FIELD_CustomizationData.set(data);
    }

    /**
     * Only null counts as absent; an empty string still counts as customization data.
     */
    public boolean hasCustomizationData() {
        return getCustomizationData() != null;
    }

    public boolean hasErrorState() {
        return getErrorState() != null;
    }

    /**
     * Compares only class and name. An other core with an empty class or name makes the String
     * overload throw.
     */
    public boolean hasEqualInfo(T otherCore) {
        String otherClass = otherCore.getInfoClass();
        String otherName  = otherCore.getInfoName();

        return hasEqualInfo(otherClass, otherName);
    }

    public boolean hasEqualInfo(UPAspectReference<T> other) {
        // The entered context is closed when the comparison finishes, including when it throws.
        try (T otherAsp = enterContext(other)) {
            return hasEqualInfo(otherAsp);
        }
    }

    /**
     * Compares the class and name fields of this aspect to the given values.
     */
    public boolean hasEqualInfo(String otherClass, String otherName) {
        // Empty input throws instead of returning false.
        if (Strings.isEmpty(otherClass) || Strings.isEmpty(otherName))
            throw new IllegalArgumentException("Comparison on empty data is not allowed");

        // Objects.equals lets either stored value be null without throwing.
        return Objects.equals(FIELD_Class.get(), otherClass) && Objects.equals(FIELD_Name.get(), otherName);
    }

    /**
     * The whole subtree is marked depth-first: every child, and through recursion every
     * grandchild, is marked before this object.
     */
    @Override
    public void destroySelf(DestructionCause cause) {
        // I destroy any children I may have BEFORE moving on to actual self-destruction
        for (UPObject child : getObject().getChildren()) {
            // Each child is entered into context before its destroySelf runs. The context is
            // closed again even if destruction throws.
            try (UPObject entered = enterContext(child.getReference())) {
                entered.coreAspect.destroySelf(cause);
            }
        }

        //Mark for destruction
        this.object.markForDestruction(cause);
    }

}
