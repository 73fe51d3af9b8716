/*
 * Displays up to numDisplay currencies as icon and quantity pairs in a Table, read from the
 * CurrencyService that ServiceProvider binds to the client's simulator. fetchAll builds fresh
 * label and sprite lists; the constructor lays them out once, and updateGraphics clears the table,
 * fetches again and lays them out with tighter padding. updatePosition anchors the bar near the
 * top right of the screen, below toolbarHeight. The shown values change only when updateGraphics
 * is called.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.services.CurrencyService;

import java.util.ArrayList;
import java.util.List;

public class OnScreenCurrencyBar extends Table {
    private final GameClient gameClient;
    private final H5ELayer gameLayer;
    /**
     * iconList and qtyList are parallel: index i holds the icon and the quantity label of the same
     * currency, and each fetchAll replaces both lists, so lists returned earlier by getIcons or
     * getNames go stale.
     */
    private List<Actor> iconList;
    private List<String> icons;
    private List<Actor> qtyList;
    private List<Integer> quantity;
    /**
     * Slots 0 to numDisplay-1 are queried; a change takes effect at the next fetchAll.
     */
    public int numDisplay = 2;
    private final Skin skin;
    private final Simulator simulator;
    private final ServiceProvider<CurrencyService> currencyService;
    /**
     * Subtracted from the y position in updatePosition; defaults to 30.
     */
    private int toolbarHeight = 30;
    private final UILayer layer;

    OnScreenCurrencyBar(GameClient gameClient) {
        this.gameClient = gameClient;
        this.gameLayer = gameClient.getGraphicsEngine().getGameLayer();
        this.skin = gameLayer.getEngine().getSkin();
        this.simulator = gameClient.getSimulator();
        this.currencyService = ServiceProvider.forSimulator(simulator, CurrencyService.class);
        //Fetch icon and qty info from CurrencyService;
        fetchAll();
        layer = gameClient.getGraphicsEngine().getUILayer();
        //Set Table/Skin of UI
        getAsTable();
    }

    public List<Actor> getIcons() {
        return iconList;
    }

    public List<Actor> getNames() {
        return qtyList;
    }

    /**
     * Adds each pair without padding; if anything throws, the error is logged, the cells already
     * added stay, and the bar is still positioned.
     */
    private void getAsTable(){
        try {
            for (int i = 0; i < iconList.size(); i++) {
                add(iconList.get(i));
                add(qtyList.get(i));
            }
        } catch (Throwable ex) {
            Log.error("Error while loading on screen curreny list: " + ex);
        }
        updatePosition(gameClient.getGraphicsEngine().getWidth(), gameClient.getGraphicsEngine().getHeight());
    }

    public void updateGraphics(){
        // Clearing first keeps the refetched pairs from being appended after the old cells.
        clear();
        fetchAll();

        int i;
        try {
            for(i = 0; i < iconList.size(); i++) {
                // Negative paddings pull each icon onto its quantity label and shift the icon up
                // by 25.
                add(iconList.get(i)).pad(-5).padTop(-25).padRight(-15);
                add(qtyList.get(i)).pad(-5).padRight(15).padLeft(-15);
            }
        }catch(Throwable ex)
        {
            Log.error("Error while loading on screen currency list: " + ex);
        }
        updatePosition(gameClient.getGraphicsEngine().getWidth(), gameClient.getGraphicsEngine().getHeight());
    }

    /**
     * A slot whose primary name is empty is skipped entirely, so icons and quantity always grow
     * together; for example, with numDisplay 2 and slot 1 empty, one pair is shown.
     */
    private void fetchAll(){
        String tempIcon;
        String tempName;
        int i;
        int qty;
        icons = new ArrayList<>();
        quantity = new ArrayList<>();
        for(i = 0; i < numDisplay; i++){
            tempIcon = currencyService.get().getPrimaryIcons(i);
            tempName = currencyService.get().getPrimaryName(i);
            if(!tempName.isEmpty()){
                icons.add(tempIcon);
                qty = currencyService.get().getItemQuantity(tempName);
                quantity.add(qty);
            }
        }
        iconList = new ArrayList<>();
        qtyList = new ArrayList<>();
        if(quantity.size() > 0){
            for(Integer num: quantity){
                // Quantities pass through denomFormatString and are drawn at three-quarter font
                // scale.
                H5ELabel label = new H5ELabel(UPUtils.denomFormatString((num).toString()), gameLayer);
                label.setFontScale(0.75f);
                qtyList.add(label);
            }
        }
        if(icons.size() > 0){
            for(String icon: icons) {
                H5ESprite sprite = new H5ESprite(gameLayer, icon);
                sprite.setScale(.5f);
                iconList.add(sprite);
            }
        }

    }

    /**
     * Uses the current preferred size; for example, width 800, height 600, preferred 200 by 40 and
     * toolbarHeight 30 give x 700 and y 545.
     */
    public void updatePosition(int width, int height) {
        setX(width - getPrefWidth()/2);
        setY(height - getPrefHeight() - toolbarHeight + 15);
    }

    /**
     * Does not reposition the bar; the new height applies at the next updatePosition.
     */
    public void setToolbarHeight(int toolbarHeight) {
        this.toolbarHeight = toolbarHeight;
    }
}
