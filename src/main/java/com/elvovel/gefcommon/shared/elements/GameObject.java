package com.elvovel.gefcommon.shared.elements;

import java.util.Collection;

/**
 * An item or object as the editor and the game logic see it: a key, common stack properties, the
 * properties of its core aspect and its named aspects.
 *
 * @param <K> the type of the object's key
 */
public interface GameObject<K> {

    K getKey();

    String getName();

    String getItemClass();

    Long getQuantity();

    void setQuantity(Long value);

    Double getMass();

    void setMass(Double value);

    Double getVolume();

    void setVolume(Double value);

    Long getDurability();

    void setDurability(Long value);

    Object getProperty(String fieldName);

    void setProperty(String fieldName, Object value);

    Collection<String> getPropertyNames();

    /**
     * Adds the aspect and returns it.
     */
    GameAspect<K> addAspect(String aspectName);

    void removeAspect(String aspectName);

    Collection<String> getAspectNames();

    /**
     * The aspect with the given name, or null.
     */
    GameAspect<K> getAspect(String aspectName);

    boolean hasAspect(String aspectName);

    String getSchemaKind();
}
