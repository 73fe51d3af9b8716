package com.elvovel.gamecomponents.client.components;

/**
 * What a {@link GCGenericINDListItem} shows, an icon, a name and a description, and optionally a
 * quantity, together with the caller's own object it stands for.
 *
 * @param <T> the caller's object
 */
public class GCGenericINDListItemData<T> {

    public final String name;
    public final String iconURL;
    public final String description;
    /** Null when the row shows no quantity. */
    public final Integer quantity;
    public final T data;

    public GCGenericINDListItemData(String name, String iconURL, String description, T data) {
        this(name, iconURL, description, null, data);
    }

    public GCGenericINDListItemData(String name, String iconURL, String description, Integer quantity, T data) {
        this.name = name;
        this.iconURL = iconURL;
        this.description = description;
        this.quantity = quantity;
        this.data = data;
    }
}
