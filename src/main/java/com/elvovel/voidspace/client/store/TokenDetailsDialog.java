/*
 * Shows one owned token in a window: a banner, its name and wrapped description in a scroll pane,
 * its quantity, and APPLY and GIFT buttons. Both buttons hand the token back to the owning
 * OwnedProductTab. The banner is either the token's own image or a composite built from a rarity
 * background and generated shots. Closing the window destroys it, so each instance serves a single
 * display.
 */
package com.elvovel.voidspace.client.store;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public class TokenDetailsDialog extends GCSimpleWindow {
    private final OwnedProductTab ownedProductTab;
    private final Cell<?> bannerCell;
    
    public TokenDetailsDialog(H5ELayer layer, OwnedToken token, OwnedProductTab tab) {
        super(layer, "purchase-details", "Product Info", 300, 500, false);

        this.ownedProductTab = tab;
        // This overrides the 300 by 500 size passed to the superclass, and it runs before
        // centring, so centring uses 450 by 500.
        setSize(450,500);
        this.positionProportionally(0.5f, 0.5f);
        setFullscreenOnMobile(true);

        H5EContainer container = add(new H5EContainer(layer)).left().top().grow().getActor();
        container.setBackground("purchase-dialog-subpanel");

        
        // The banner cell is reserved and assigned before createBanner runs, because createBanner
        // puts its actor into bannerCell.
        bannerCell = container.add().height(200).width(400);
        container.row();
        createBanner(layer, token);

        H5EScrollablePane scrollPane = container.add(new H5EScrollablePane(layer, "purchase-list-backing-1")).grow().left().pad(5).getActor();
        scrollPane.getContent().left().top();
        container.row();

        H5ELabel itemName = scrollPane.getContent().add(new H5ELabel(token.name, layer)).top().left().getActor();
        itemName.setStyle(layer.getEngine().getSkin().get("label-bold", Label.LabelStyle.class));
        
        scrollPane.getContent().row();
        H5ELabel itemDescription = scrollPane.getContent().add(new H5ELabel(token.description, layer)).top().left().growX().getActor();
        itemDescription.setStyle(layer.getEngine().getSkin().get("label-electrolize-small", Label.LabelStyle.class));
        itemDescription.setColor(0.7f,0.7f,0.7f,1);
        itemDescription.setWrap(true);
        
        scrollPane.getContent().row();
        Table bottomTable = new Table();
        container.add(bottomTable).growX();
        bottomTable.add(new H5ELabel(token.quantity + " Available", layer)).padLeft(5).grow();

        H5EButton applyButton = ButtonBuilder.inLayer(layer).withStyle("top-graphic-button").withText("APPLY").build();
        
        // APPLY is wired only for applicable tokens; otherwise it is greyed and disabled. GIFT
        // stays active for every token.
        if (token.applicable) {
            applyButton.addButtonListener(() -> this.ownedProductTab.selectForApply(token));
        } else {
        	applyButton.setColor(Color.GRAY);
        	applyButton.setDisabled(true);
        }
        
        bottomTable.add(applyButton).right().width(120).pad(10);

        H5EButton giftButton = ButtonBuilder.inLayer(layer).withStyle("top-graphic-button").withText("GIFT").build();
        giftButton.addButtonListener(() -> this.ownedProductTab.selectForGift(token));

        bottomTable.add(giftButton).right().width(120).pad(10);
    }
    
    /**
     * A null rarity falls back to "uncommon" and the name is lower-cased, so "RARE" maps to
     * products/rare-banner-background1.jpg.
     */
    private String getRarityImageUrl(String rarity) {
        if (rarity == null) {
            rarity = "uncommon";
        }
        rarity = rarity.toLowerCase();

        return ResourcesConfig.getImageUrl("products/" + rarity + "-banner-background1.jpg");
    }

    private void createBanner(H5ELayer layer, ItemTokenBase item){
        String bannerURL = item.banner;

        // Without a banner URL the banner is composed. The rarity background is added as a free
        // actor first, so it is drawn behind and is not laid out. Three laid-out cells of 200, 100
        // and 100 units then span the 400-unit width. The main shot is added last, so it draws on
        // top of everything.
        if(bannerURL == null) {
            Table gbTable = new Table();
            gbTable.addActor(new H5EIcon(layer,getRarityImageUrl(item.generatedBannerBackgroundRarity), Scaling.fill, Align.center, 400, 200));
            gbTable.add(new H5EIcon(layer, item.generatedBannerShot2, Scaling.contain, Align.bottomRight, 200, 80)).width(200).height(80).bottom();
            gbTable.add(new H5EIcon(layer, item.generatedBannerComparison, Scaling.contain, Align.bottom, 100, 200)).width(100).height(200);
            gbTable.add(new H5EIcon(layer, item.generatedBannerIngameShot, Scaling.contain, Align.bottom, 100, 200)).width(100).height(200);
            gbTable.setWidth(400);
            gbTable.setHeight(200);
            H5EIcon mainImage = new H5EIcon(layer, item.generatedBannerShot1, Scaling.contain, Align.center, 300, 200);
            gbTable.addActor(mainImage);
            // The main shot's top-left corner sits at x = -40 and y = 200, the table's top edge,
            // or 30 units higher when a second shot is present.
            if(item.generatedBannerShot2 == null){
                mainImage.setPosition(-40, 200, Align.topLeft);
            } else {
                mainImage.setPosition(-40, 230, Align.topLeft);
            }
            bannerCell.setActor(gbTable).width(400).height(200);
        } else {
            // A supplied banner is a single image, sized to 400 by 200 both in the cell and on the
            // actor itself.
            H5EIcon bannerImage = new H5EIcon(layer, bannerURL, Scaling.fit, Align.center, 400, 200);
            bannerCell.setActor(bannerImage);
            bannerCell.width(400).height(200);
            bannerImage.setWidth(400);
            bannerImage.setHeight(200);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // Destroying on close means a new dialog must be built each time a token's details are
        // shown.
        this.destroy();
    }
}
