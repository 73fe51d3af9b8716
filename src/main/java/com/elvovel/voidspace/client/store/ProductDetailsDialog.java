/*
 * Builds the store window for one ProductItem: a 400x200 banner at the top, a scrollable name and
 * description, and a bottom row of prices with BUY NOW buttons. The banner is a single image when
 * the item has a banner URL. Without one, it is put together from a rarity background and several
 * shot images. Each button calls back into the ProductStoreTab passed in, which sends the
 * purchase. Items with autoCustomization get two buttons (item use and skill use); other items get
 * one. Before each frame is drawn, draw evens out the scales of the comparison and in-game
 * graphics.
 */
package com.elvovel.voidspace.client.store;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.database.framework.shared.OrderAutoCustomizationType;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;

public class ProductDetailsDialog extends GCSimpleWindow {

    /**
     * comparisonGraphic and ingameGraphic are set only on the generated-banner path; with a banner
     * URL both stay null and draw skips its scale balancing.
     */
    private H5EIcon comparisonGraphic;
    private H5EIcon ingameGraphic;
    private final ProductStoreTab storeTab;
    /**
     * Reserved in the layout before createBanner runs, because createBanner fills this cell and
     * would fail on an unassigned field.
     */
    private final Cell<?> bannerCell;

    public ProductDetailsDialog(H5ELayer layer, ProductItem item, ProductStoreTab storeTab) {
        super(layer, "purchase-details", "Product Info", 300, 500, false);
        this.storeTab = storeTab;
        // Replaces the 300 width passed to super with 450 while keeping the 500 height.
        this.setSize(450, 500);
        this.positionProportionally(0.5f, 0.5f);
        this.setFullscreenOnMobile(true);

        H5EContainer container = add(new H5EContainer(layer)).left().top().grow().getActor();
        container.setBackground("purchase-dialog-subpanel");

        // Empty placeholder cell sized 400x200, matching the size createBanner gives the banner,
        // so the rows below keep their place whichever banner path is taken.
        bannerCell = container.add().height(200).width(400);
        container.row();
        createBanner(layer, item);

        H5EScrollablePane scrollPane = container.add(new H5EScrollablePane(layer, "purchase-list-backing-1")).grow().left().pad(5).getActor();
        // Anchors the pane's content top-left, so a short description sits at the top instead of
        // being centred in the pane.
        scrollPane.getContent().left().top();
        container.row();

        H5ELabel l;
        l = scrollPane.getContent().add(new H5ELabel(item.name, layer)).top().left().getActor();
        l.setStyle(StyleFactory.INSTANCE.labelSmallElectrolize);
        l.setColor(1, 1, 1, 1);
        scrollPane.getContent().row();

        l = scrollPane.getContent().add(new H5ELabel(item.description, layer)).top().left().growX().getActor();
        l.setColor(0.6f, 0.6f, 0.6f, 1);
        l.setStyle(StyleFactory.INSTANCE.labelSmallElectrolize);
        // Wrapping together with growX on the cell keeps long descriptions within the pane width
        // instead of widening it.
        l.setWrap(true);
        scrollPane.getContent().row();

        Table bottomTable = new Table();
        container.add(bottomTable).growX();
        // Auto-customization items show two priced rows, one per OrderAutoCustomizationType; other
        // items show a single price and button.
        if(item.autoCustomization){
            String itemPriceString = UPUtils.denomFormatString(Long.toString(item.price));
            bottomTable.add(new H5ELabel("Single Use:", layer)).left();
            l = bottomTable.add(new H5ELabel(itemPriceString+" credits", layer)).center().padLeft(10).getActor();
            l.setStyle(layer.getEngine().getSkin().get("label-bold", Label.LabelStyle.class));

            H5EButton itemBuyNowButton = ButtonBuilder.inLayer(layer)
                    .withStyle("top-graphic-button")
                    .withText("BUY NOW")
                    .build();

            // Single-use purchase: the tab sends the product id with type ITEM.
            itemBuyNowButton.addButtonListener(() -> storeTab.onBuyAuto(item, OrderAutoCustomizationType.ITEM));
            bottomTable.add(itemBuyNowButton).width(120).pad(10).right();
            bottomTable.row();
            // Reached only for autoCustomization items, so this is the server's
            // customizationSkillCost and never the -1 placeholder the tab uses for other items.
            String skillPriceString = UPUtils.denomFormatString(Long.toString(item.customizationSkillPrice));
            bottomTable.add(new H5ELabel("Skill Use:", layer)).left();
            l = bottomTable.add(new H5ELabel(skillPriceString+" credits", layer)).center().padLeft(10).getActor();
            l.setStyle(layer.getEngine().getSkin().get("label-bold", Label.LabelStyle.class));

            H5EButton skillBuyNowButton = ButtonBuilder.inLayer(layer)
                    .withStyle("top-graphic-button")
                    .withText("BUY NOW")
                    .build();

            skillBuyNowButton.addButtonListener(() -> storeTab.onBuyAuto(item, OrderAutoCustomizationType.SKILL_CONSTRUCT));
            bottomTable.add(skillBuyNowButton).width(120).pad(10).right();
        }
        else{
            String priceString = UPUtils.denomFormatString(Long.toString(item.price));
            l = bottomTable.add(new H5ELabel(priceString+" credits", layer)).center().padLeft(10).getActor();
            l.setStyle(layer.getEngine().getSkin().get("label-bold", Label.LabelStyle.class));

            // Empty growing cell that pushes the buy button to the right edge of the row.
            bottomTable.add().grow();

            H5EButton buyNowButton = ButtonBuilder.inLayer(layer)
                    .withStyle("top-graphic-button")
                    .withText("BUY NOW")
                    .build();

            // Plain purchase: the tab sends only the product id, with no customization type.
            buyNowButton.addButtonListener(() -> storeTab.onBuy(item));
            bottomTable.add(buyNowButton).right().width(120).pad(10).right();
        }
    }

    /**
     * Maps a rarity name to a background image path; null becomes "uncommon" and case is folded,
     * so "Rare" yields "products/rare-banner-background1.jpg".
     */
    private String getRarityImageUrl(String rarity){
        if(rarity == null)
            rarity = "uncommon";
        rarity = rarity.toLowerCase();

        return ResourcesConfig.getImageUrl("products/"+rarity+"-banner-background1.jpg");
    }

    private void createBanner(H5ELayer layer, ItemTokenBase item){
        String bannerURL = item.banner;
        if(bannerURL == null){
            Table gbTable = new Table();

            // addActor puts the background outside the table's cell layout, and adding it first
            // draws it behind every cell added afterwards.
            gbTable.addActor(new H5EIcon(layer, getRarityImageUrl(item.generatedBannerBackgroundRarity), Scaling.fill, Align.center, 400, 200));
            // Three cells, 200 + 100 + 100 wide, fill exactly the 400-pixel table width set below.
            gbTable.add(new H5EIcon(layer, item.generatedBannerShot2, Scaling.contain, Align.bottomRight, 200, 80)).width(200).height(80).bottom();
            comparisonGraphic = gbTable.add(new H5EIcon(layer, item.generatedBannerComparison, Scaling.contain, Align.bottom, 100, 200)).width(100).height(200).getActor();
            ingameGraphic = gbTable.add(new H5EIcon(layer, item.generatedBannerIngameShot, Scaling.contain, Align.bottom, 100, 200)).width(100).height(200).getActor();

            gbTable.setWidth(400);
            gbTable.setHeight(200);

            // Added with addActor after the cells, so the main shot draws on top of them and is
            // placed by hand instead of by layout.
            H5EIcon mainImage = new H5EIcon(layer, item.generatedBannerShot1, Scaling.contain, Align.center, 300, 200);
            gbTable.addActor(mainImage);
            // The 300x200 image is anchored by its top-left corner at x = -40; with no second shot
            // its top meets the table top at y = 200, otherwise at y = 230 it spans y 30 to 230
            // and rises 30 pixels above the table.
            if(item.generatedBannerShot2 == null){
                mainImage.setPosition(-40, 200, Align.topLeft);
            }
            else{
                mainImage.setPosition(-40, 230, Align.topLeft);
            }

            bannerCell.setActor(gbTable).width(400).height(200);
        }
        else{
            // Scaling.fit with top alignment keeps the whole banner visible inside the 400x200
            // cell.
            H5EIcon bannerImage = new H5EIcon(layer, bannerURL, Scaling.fit, Align.top, 400, 200);
            bannerCell.setActor(bannerImage);
            bannerCell.width(400).height(200);
            bannerImage.setWidth(400);
            bannerImage.setHeight(200);
        }
    }

    @Override
    public void onClose() {
        // The dialog is destroyed after closing, so each selection in ProductStoreTab builds a
        // fresh instance.
        super.onClose();
        destroy();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Scale the larger of the two side graphics down so both appear at the same scale
        if (comparisonGraphic != null && ingameGraphic != null) {
            float c = comparisonGraphic.getActualScale();
            float i = ingameGraphic.getActualScale();
            // For example, c = 2 and i = 1 gives the comparison graphic a scale of 0.5, leaving
            // the in-game graphic unchanged.
            if (c > i) {
                comparisonGraphic.setScale(i / c);
            } else if (c < i) {
                ingameGraphic.setScale(c / i);
            } else {
                // With equal scales both are reset to 1, clearing any reduction left from an
                // earlier frame.
                comparisonGraphic.setScale(1);
                ingameGraphic.setScale(1);
            }
        }

        // Runs after the scale changes so this frame is drawn with the new scales.
        super.draw(batch, parentAlpha);
    }
}
