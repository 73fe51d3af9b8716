/*
 * Holds one store product as parsed by ProductStoreTab, with its own identity, price and purchase
 * flags in final fields. The constructor also assigns the banner and display fields inherited from
 * ItemTokenBase.
 */
package com.elvovel.voidspace.client.store;

public class ProductItem extends ItemTokenBase {
    public final long id;
    public final String name;
    public final long price;
    public final boolean applicable;
    public final boolean autoCustomization;
    /**
     * ProductStoreTab sets this to -1 when autoCustomization is false.
     */
    public final long customizationSkillPrice;

    public ProductItem(long id, String name, long price, String iconURL, String banner, String description, boolean applicable, boolean autoCustomization, long customizationSkillPrice, String generatedBannerBackgroundRarity, String generatedBannerComparison, String generatedBannerIngameShot, String generatedBannerShot1, String generatedBannerShot2) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.iconURL = iconURL;
        this.banner = banner;
        this.description = description;
        this.applicable = applicable;
        this.autoCustomization = autoCustomization;
        this.customizationSkillPrice = customizationSkillPrice;
        this.generatedBannerBackgroundRarity = generatedBannerBackgroundRarity;
        this.generatedBannerComparison = generatedBannerComparison;
        this.generatedBannerIngameShot = generatedBannerIngameShot;
        this.generatedBannerShot1 = generatedBannerShot1;
        this.generatedBannerShot2 = generatedBannerShot2;
        // Called last, after every inherited field has been assigned, so it sees the constructor's
        // values.
        useDefaults();
    }
}
