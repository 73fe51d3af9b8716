/*
 * Shows every gauge from a key-to-GaugeData map as a scrolling list inside a window, with a column
 * of five category buttons on the left that rebuild the list for one category or for all. The
 * constructor fills the list once. After that, setFilter throws the list away and builds a fresh
 * GCList, and open always rebuilds with "all". createGaugeListItem is the one place items are
 * made, and it records each one in gaugeMap so getValue and updateGauge can reach the on-screen
 * row by key. The filter column's ResizableTable narrows the column in skinny portrait layouts and
 * rebuilds the list under the current filter, so new rows pick up the compact flag.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5EStack;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.GaugeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCGaugesDialog extends GCSimpleWindow {

    /**
     * Height of each filter button row. FILTER_TABLE_WIDTH is both the filter column width and
     * each button's width; resize narrows the column cell to 175 in skinny portrait layouts.
     */
    protected static final int FILTER_BUTTON_HEIGHT = 50;
    protected static final int FILTER_TABLE_WIDTH = 240;
    private final boolean onScreenActive = true;
    /**
     * Last filter applied by setFilter, kept so a resize can rebuild the list under the same
     * filter.
     */
    private String currentFilter = "all";

    /**
     * Maps each key to the row most recently built for that gauge; createGaugeListItem overwrites
     * the entry on every rebuild, and nothing removes entries.
     */
    private final Map<String, GCGaugeListItem> gaugeMap = new HashMap<>();
    /**
     * This is the caller's map itself, not a copy, so updateGauge writes new values and text into
     * the caller's entries and later rebuilds show them.
     */
    private final Map<String, GaugeData> gaugeDataList;
    private final Table mainArea;

    private final H5EButton allFilterButton;

    private final H5EButton shipFilterButton;

    private final H5EButton characterFilterButton;

    private final H5EButton baseFilterButton;

    private final H5EButton equipmentFilterButton;

    private final Table filterTable;
    private final ResizableTable stackTable;
    private final GCGaugeListItem.GCGaugeListItemHandler itemHandler;
    private final H5EScrollablePane scrollArea;

    /**
     * Not final because setFilter replaces it with a new list on every rebuild.
     */
    private GCList<GCGaugeListItem> gaugeList;

    public GCGaugesDialog(final H5ELayer layer, final Map<String, GaugeData> dataList) {
        super(layer, "gauges-dialog", "Gauges", 400, 600);
        setFullscreenOnMobile(true);
        this.gaugeDataList = dataList;

        this.mainArea = this.add(new Table(layer.getEngine().getSkin())).left().top().grow().getActor();
        this.mainArea.setBackground("settings-background");

        // Putting the five filter buttons in one ButtonGroup keeps one of them checked at a time.
        final ButtonGroup<H5EButton> btnGroup = new ButtonGroup<>();
        this.allFilterButton = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("All")
                .withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> setFilter("all")).build();
        allFilterButton.getLabelCell().padLeft(43);

        this.shipFilterButton = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Ship")
                .withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> setFilter("ship")).build();
        shipFilterButton.getLabelCell().padLeft(43);

        this.characterFilterButton = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Character")
                .withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> setFilter("character")).build();
        characterFilterButton.getLabelCell().padLeft(43);

        this.baseFilterButton = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Base")
                .withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> setFilter("base")).build();
        baseFilterButton.getLabelCell().padLeft(43);

        this.equipmentFilterButton = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Equipment")
                .withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> setFilter("equipment")).build();
        equipmentFilterButton.getLabelCell().padLeft(43);

        btnGroup.add(allFilterButton, shipFilterButton, characterFilterButton, baseFilterButton, equipmentFilterButton);

        // The negative left and top pads pull the filter column toward the window's edge; resize
        // later overrides the table's left pad.
        this.filterTable = mainArea.add(new Table(layer.getEngine().getSkin()))
                .left().top().padRight(10).padLeft(-10).padTop(-5).width(FILTER_TABLE_WIDTH).getActor();
        final H5EStack stack = filterTable.add(new H5EStack()).growX().left().pad(10).getActor();
        // resize picks the column layout from the table's isPortrait and isSkinny flags. Skinny
        // portrait pads the filter table -65 on the left and narrows its cell to 175; any other
        // case restores 0 and FILTER_TABLE_WIDTH. It then rebuilds the list so new rows get the
        // same compact flag, and packs the main area and the window to the new sizes.
        this.stackTable = new ResizableTable(layer) {
            @Override
            public void resize() {
                if (isPortrait && isSkinny) {
                    filterTable.padLeft(-65);
                    mainArea.getCell(filterTable).width(175);
                } else {
                    filterTable.padLeft(0);
                    mainArea.getCell(filterTable).width(FILTER_TABLE_WIDTH);
                }
                // scrollArea is assigned only after this table is built, so the check skips the
                // rebuild if resize runs before then.
                if(scrollArea != null) {
                    mainArea.getCell(scrollArea).growX();
                    setFilter(currentFilter);
                }
                mainArea.pack();
                GCGaugesDialog.this.pack();
            }
        };
        stackTable.defaults().left().top();
        stackTable.left().top();
        stackTable.setFillParent(true);
        stack.add(stackTable);

        stackTable.add(allFilterButton).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top().left();
        stackTable.row();
        stackTable.add(shipFilterButton).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top().left();
        stackTable.row();
        stackTable.add(characterFilterButton).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top().left();
        stackTable.row();
        stackTable.add(baseFilterButton).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top().left();
        stackTable.row();
        stackTable.add(equipmentFilterButton).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top().left();

        // One handler is shared by every list row, and setFilter resets it before building a new
        // list.
        this.itemHandler = new GCGaugeListItem.GCGaugeListItemHandler();

        this.scrollArea = mainArea.add(new H5EScrollablePane(layer, "scrollpane-backing-4")).grow().top().left().getActor();
        this.gaugeList = new GCList<>(layer, 1, 5, 5, true);
        gaugeList.top().left();

        scrollArea.add(gaugeList).top().left().grow();

        // Copying the values gives a list to scan once per category, and each pass skips null
        // entries.
        List<GaugeData> gaugeCollection = new ArrayList<>(gaugeDataList.values());

        // Rows are added category by category (ship, character, base, equipment, then none), so
        // the list is grouped in that order whatever the map's order is. Gauges whose category
        // matches none of these are not listed.
        List<GaugeData> shipGauges = new ArrayList<>();
        for (GaugeData gaugeData : gaugeCollection)
            if (gaugeData != null)
                if (gaugeData.getCategory().equalsIgnoreCase(GaugeData.Category.SHIP.name().toLowerCase())) {
                    shipGauges.add(gaugeData);
                }
        for (GaugeData gaugeData : shipGauges) {
            createGaugeListItem(gaugeData);
        }

        List<GaugeData> characterGauges = new ArrayList<>();
        for (GaugeData gaugeData : gaugeCollection)
            if (gaugeData != null)
                if (gaugeData.getCategory().equals(GaugeData.Category.CHARACTER.name().toLowerCase())) {
                    characterGauges.add(gaugeData);
                }
        for (GaugeData gaugeData : characterGauges) {
            createGaugeListItem(gaugeData);
        }

        List<GaugeData> baseGauges = new ArrayList<>();
        for (GaugeData gaugeData : gaugeCollection)
            if (gaugeData != null)
                if (gaugeData.getCategory().equals(GaugeData.Category.BASE.name().toLowerCase())) {
                    baseGauges.add(gaugeData);
                }

        for (GaugeData gaugeData : baseGauges) {
            createGaugeListItem(gaugeData);
        }

        List<GaugeData> equipmentGauges = new ArrayList<>();
        for (GaugeData gaugeData : gaugeCollection)
            if (gaugeData != null)
                if (gaugeData.getCategory().equals(GaugeData.Category.EQUIPMENT.name().toLowerCase())) {
                    equipmentGauges.add(gaugeData);
                }

        for (GaugeData gaugeData : equipmentGauges) {
            createGaugeListItem(gaugeData);
        }

        List<GaugeData> uncategorizedGauges = new ArrayList<>();
        for (GaugeData gaugeData : gaugeCollection)
            if (gaugeData != null)
                if (gaugeData.getCategory().equals(GaugeData.Category.NONE.name().toLowerCase())) {
                    uncategorizedGauges.add(gaugeData);
                }

        for (GaugeData gaugeData : uncategorizedGauges) {
            createGaugeListItem(gaugeData);
        }

        // Controller navigation is bound to the table of filter buttons.
        enableNavigation();
        navigation.setWindow(this, stackTable);
        // The dialog starts closed, and open rebuilds the list before showing it.
        this.close();
    }

    /**
     * Builds one list row, passing the shared handler and whether the filter column is in skinny
     * portrait mode, adds it to the current gaugeList and records it by key. A later row with the
     * same key replaces the map entry, so lookups reach the latest row.
     */
    private GCGaugeListItem createGaugeListItem(GaugeData data) {
        final GCGaugeListItem item = new GCGaugeListItem(getLayer(), itemHandler, data, stackTable.isPortrait && stackTable.isSkinny);
        this.gaugeList.addItem(item);
        this.gaugeMap.put(data.getKey(), item);
        return item;
    }

    private void setFilter(String filter) {
        // Each of these is null until the constructor reaches it, so an early call returns without
        // touching currentFilter or the list.
        if(gaugeList == null) {
            return;
        }
        if(itemHandler == null) {
            return;
        }
        if(scrollArea == null) {
            return;
        }
        // The filter is stored before the rebuild so that resize can repeat it.
        this.currentFilter = filter;
        this.itemHandler.reset();
        // The old list is detached and emptied, and the scroll pane's content is cleared, before
        // the new list is added, so no rows from the previous filter remain.
        this.gaugeList.remove();
        this.gaugeList.clear();
        gaugeList = null;
        this.scrollArea.getContent().clear();
        this.gaugeList = new GCList<>(getLayer(), 1, 5, 5, true);
        gaugeList.top().left();
        this.scrollArea.add(gaugeList).top().left().grow();

        List<GaugeData> gaugeCollection = new ArrayList<>(gaugeDataList.values());
        // For "all", the same five ordered passes as in the constructor run, but here every match
        // ignores case against the enum name.
        if (filter.equalsIgnoreCase("all")) {
            List<GaugeData> shipGauges = new ArrayList<>();
            for (GaugeData gaugeData : gaugeCollection)
                if (gaugeData != null)
                    if (gaugeData.getCategory().equalsIgnoreCase(GaugeData.Category.SHIP.name())) {
                        shipGauges.add(gaugeData);
                    }
            for (GaugeData gaugeData : shipGauges) {
                createGaugeListItem(gaugeData);
            }

            List<GaugeData> characterGauges = new ArrayList<>();
            for (GaugeData gaugeData : gaugeCollection)
                if (gaugeData != null)
                    if (gaugeData.getCategory().equalsIgnoreCase(GaugeData.Category.CHARACTER.name())) {
                        characterGauges.add(gaugeData);
                    }
            for (GaugeData gaugeData : characterGauges) {
                createGaugeListItem(gaugeData);
            }

            List<GaugeData> baseGauges = new ArrayList<>();
            for (GaugeData gaugeData : gaugeCollection)
                if (gaugeData != null)
                    if (gaugeData.getCategory().equalsIgnoreCase(GaugeData.Category.BASE.name())) {
                        baseGauges.add(gaugeData);
                    }

            for (GaugeData gaugeData : baseGauges) {
                createGaugeListItem(gaugeData);
            }

            List<GaugeData> equipmentGauges = new ArrayList<>();
            for (GaugeData gaugeData : gaugeCollection)
                if (gaugeData != null)
                    if (gaugeData.getCategory().equalsIgnoreCase(GaugeData.Category.EQUIPMENT.name())) {
                        equipmentGauges.add(gaugeData);
                    }

            for (GaugeData gaugeData : equipmentGauges) {
                createGaugeListItem(gaugeData);
            }

            List<GaugeData> uncategorizedGauges = new ArrayList<>();
            for (GaugeData gaugeData : gaugeCollection)
                if (gaugeData != null)
                    if (gaugeData.getCategory().equalsIgnoreCase(GaugeData.Category.NONE.name())) {
                        uncategorizedGauges.add(gaugeData);
                    }

            for (GaugeData gaugeData : uncategorizedGauges) {
                createGaugeListItem(gaugeData);
            }

        } else {
            // A single-category filter compares with equals, so the category must match the
            // button's lower-case string exactly. With the filter "ship", a category of "ship" is
            // listed and "SHIP" is not, though both appear under "all".
            List<GaugeData> list = new ArrayList<>();
            for (GaugeData gaugeData : gaugeCollection)
                if (gaugeData != null)
                    if (gaugeData.getCategory().equals(filter)) {
                        list.add(gaugeData);
                    }
            for (GaugeData gaugeData : list) {
                createGaugeListItem(gaugeData);
            }
        }
    }

    /**
     * Returns null for a key with no row, 0 when the row's bar has no value, and the bar's value
     * otherwise.
     */
    public Float getValue(final String key) {
        final GCGaugeListItem item = this.gaugeMap.get(key);
        if (item == null)
            return null;

        final Float value = item.getBarValue();
        if (value == null)
            return 0f;

        return value;
    }

    /**
     * The new value and text are also written back into the data map, so a later filter rebuild
     * shows the latest value and text. An unknown key fails inside the try and is only
     * logged.
     */
    public void updateGauge(final GaugeData data) {
        // A null update is ignored without logging.
        if (data == null)
            return;

        try {
            final GCGaugeListItem gauge = this.gaugeMap.get(data.getKey());
            gauge.setBarValue(data.value);
            gauge.setBarText(data.text);

            this.gaugeDataList.get(data.getKey()).value = data.value;
            this.gaugeDataList.get(data.getKey()).text = data.text;
        } catch (Throwable ex) {
            Log.error("Gauges Dialog error!", ex);
        }
    }

    @Override
    public void open() {
        super.open();
        // Checking All keeps the button highlight in step with the list that setFilter builds
        // next; the window is then placed at the proportional position 0.5, 0.5.
        allFilterButton.setChecked(true);
        setFilter("all");
        positionProportionally(.5f, .5f);
    }
}
