/*
 * Owned store token that groups several owned item ids of the same product into one entry. The
 * first id stands for the whole group, and the number of ids is its quantity. After all fields are
 * set, the constructor runs useDefaults so a blank ship or equipment skin description gets stock
 * text.
 */
package com.elvovel.voidspace.client.store;

import com.elvovel.database.framework.shared.OrderTokenType;
import com.elvovel.vsdata.shared.RecipeSlotOptionData;

import java.util.List;

public class OwnedToken extends ItemTokenBase {
    public final List<Long> ids;
    public final long id;
    public final int quantity;
    public final String name;
    public final OrderTokenType type;
    public final boolean applicable;

    public OwnedToken(List<Long> ids, String name, String iconURL, String banner, String description,
                      OrderTokenType type, RecipeSlotOptionData itemFilter, boolean applicable,
                      String generatedBannerBackgroundRarity, String generatedBannerComparison,
                      String generatedBannerIngameShot, String generatedBannerShot1, String generatedBannerShot2) {
        this.ids = ids;
        // ids must be non-empty; for example, three ids give quantity 3 and the id of the first
        // one.
        this.id = ids.get(0);
        this.quantity = ids.size();
        this.name = name;
        this.iconURL = iconURL;
        this.banner = banner;
        this.description = description;
        this.type = type;
        this.itemFilter = itemFilter;
        this.applicable = applicable;
        this.generatedBannerBackgroundRarity = generatedBannerBackgroundRarity;
        this.generatedBannerComparison = generatedBannerComparison;
        this.generatedBannerIngameShot = generatedBannerIngameShot;
        this.generatedBannerShot1 = generatedBannerShot1;
        this.generatedBannerShot2 = generatedBannerShot2;

        // Must run last, because it reads iconURL, description and itemFilter, which are assigned
        // above.
        useDefaults();
    }


}
