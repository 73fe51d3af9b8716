/*
 * Shows a window that lists values of type T, lets the user pick one, and offers Confirm and
 * Cancel. A staged Builder fixes the call order: title, then item rendering, then data, then
 * callbacks, then open. Each stage returns the next interface, and the single Builder object
 * implements all of them. Selecting a list item stores its value and enables Confirm. Confirm
 * passes the value to onSelected and closes the window, while Cancel or any other close runs
 * onCancelled through the onClose handler.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.dialogs.DestroyableDialog;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.Collection;
import java.util.Map;

public class ListSelectionDialog<T> extends GCWindow implements DestroyableDialog {
    private final GCList<GCListItem> gcList;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final H5EScrollablePane pane;
    private final H5EButton confirmButton;
    private T selectedItem;
    private Callable1Args<T> onSelected;
    private Callable0Args onCancelled;

    public ListSelectionDialog(H5ELayer uiLayer) {
        super(uiLayer, 500, 400);
        // Hides the window right after the superclass constructor, so it stays hidden until
        // Builder.open shows it.
        close();//override open

        this.gcList = new GCList<>(uiLayer, 1, false);

        // Every close fires this handler, including the one triggered by Confirm. Confirm sets
        // onCancelled to null first, so only a close without a confirmed selection reaches the
        // cancel callback.
        onClose.registerHandler(() -> {
            if (onCancelled != null) {
                onCancelled.call();
            }
        });
        pane = new H5EScrollablePane(uiLayer);
        pane.setStyle(StyleFactory.INSTANCE.scrollPaneStyleBlueTopAndBottomBorderOpaque);
        add(pane).grow();

        pane.add(gcList).grow();

        row();
        Table buttonTable = new Table();
        add(buttonTable);

        confirmButton = ButtonBuilder.inLayer(uiLayer).withDefaultStyle().withText("Confirm")
                .withButtonListener(() -> {
                    // Confirm does nothing unless both a callback and a selected value exist.
                    if (onSelected != null && selectedItem != null) {
                        onSelected.call(selectedItem);
                        onCancelled = null;
                        close();
                    }
                }).build();
        // Stays disabled until onItemSelected receives a non-null item.
        confirmButton.setDisabled(true);
        buttonTable.add(confirmButton);

        final ListSelectionDialog<T> dialog = this;
        // Cancel only closes the window; the onClose handler above then calls onCancelled.
        H5EButton cancelButton = ButtonBuilder.inLayer(uiLayer).withDefaultStyle().withText("Cancel")
                .withButtonListener(() -> {
                    dialog.close();
                }).build();
        buttonTable.add(cancelButton);
    }

    /**
     * A null item disables Confirm again.
     */
    private void onItemSelected(T item) {
        this.selectedItem = item;
        confirmButton.setDisabled(item == null);
    }

    public interface InitialSetupBuilder<T> {
        /**
         * Step 1, set the title
         */
        ListSetupBuilder<T> withTitle(String title);
    }

    public interface ListItemBuilder<T> {
        GCListItem buildListItem(T item, GCListItemActionHandler<GCListItem> actionHandler);
    }

    public interface ListSetupBuilder<T> {
        /**
         * Step 2, set how the list is populated
         */
        DataBuilder<T> withListItemBuilder(ListItemBuilder<T> listItemBuilder);

        /**
         * Same as {@link ListSetupBuilder#withListItemBuilder(ListItemBuilder)} but only allows a single named item per entry.
         */
        DataBuilder<T> withNameListItemBuilder(NameListItemBuilder<T> nameListItemBuilder);

        /**
         * Same as {@link ListSetupBuilder#withNameListItemBuilder} but works with a {@link Map}
         */
        Finisher<T> withListItemNameMap(Map<T, String> nameMap);
    }

    public interface DataBuilder<T> {
        /**
         * Step 3, set the data to modify the list
         */
        Finisher<T> withData(Collection<T> items);
    }

    public interface NameListItemBuilder<T> {
        String getListItemName(T item);
    }

    public interface Finisher<T> {
        /**
         * Step 4, set the selection end callbacks
         */
        Finisher<T> onSelected(Callable1Args<T> onSelected);

        Finisher<T> onCancelled(Callable0Args onCancelled);

        /**
         * Step 5 (final), open the dialog
         */
        ListSelectionDialog<T> open();
    }

    /**
     * One Builder belongs to one dialog. Its constructor already creates the hidden dialog, and
     * every step changes that dialog directly.
     */
    static class Builder<T> implements InitialSetupBuilder<T>, ListSetupBuilder<T>, DataBuilder<T>, Finisher<T> {


        private final ListSelectionDialog<T> dialog;
        private final H5ELayer layer;
        private final PopupService popupService;
        /**
         * Set by either list-builder step before withData uses it; withListItemNameMap skips it
         * entirely.
         */
        private ListItemBuilder<T> listItemBuilder;

        public Builder(PopupService popupService, H5ELayer layer) {
            this.popupService = popupService;
            this.layer = layer;
            this.dialog = new ListSelectionDialog<>(layer);
        }

        @Override
        public ListSetupBuilder<T> withTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        @Override
        public DataBuilder<T> withListItemBuilder(ListItemBuilder<T> listItemBuilder) {
            this.listItemBuilder = listItemBuilder;
            return this;
        }

        @Override
        public DataBuilder<T> withNameListItemBuilder(NameListItemBuilder<T> nameListItemBuilder) {
            // Adapts a name function to a ListItemBuilder by wrapping each name in a single-label
            // list item. A null name yields null instead of an item.
            return withListItemBuilder((item, actionHandler) -> {
                String name = nameListItemBuilder.getListItemName(item);
                if(name == null){
                    return null;
                }
                return makeNamedGCListItem(actionHandler, name);
            });
        }

        /**
         * Each list item gets its own handler bound to its value, so a selection change reports
         * that value whatever GCListItem the list passes in.
         */
        private GCListItemActionHandler<GCListItem> makeActionHandler(T item) {
            return new GCListItemActionHandler<GCListItem>() {
                @Override
                protected void onSelectionUpdate(GCListItem newItemSelection) {
                    Builder.this.dialog.onItemSelected(item);
                }
            };
        }

        private GCListItem makeNamedGCListItem(GCListItemActionHandler<GCListItem> actionHandler, String name) {
            GCListItem gcListItem = new GCListItem(layer, actionHandler) {
            };
            H5ELabel label = new H5ELabel(name, layer);
            gcListItem.add(label).growX();
            return gcListItem;
        }

        @Override
        public Finisher<T> withListItemNameMap(Map<T, String> nameMap) {
            for (Map.Entry<T, String> entry : nameMap.entrySet()) {
                GCListItem gcListItem = makeNamedGCListItem(makeActionHandler(entry.getKey()), entry.getValue());
                dialog.gcList.addItem(gcListItem);
            }
            return this;
        }

        @Override
        public Finisher<T> withData(Collection<T> items) {
            // Items are appended in the collection's iteration order.
            for (T item : items) {
                GCListItem gcListItem = listItemBuilder.buildListItem(item, makeActionHandler(item));
                dialog.gcList.addItem(gcListItem);
            }
            return this;
        }

        @Override
        public Finisher<T> onSelected(Callable1Args<T> onSelected) {
            // The onSelected and onCancelled steps are optional, since a Finisher can call open
            // directly.
            dialog.onSelected = onSelected;
            return this;
        }

        @Override
        public Finisher<T> onCancelled(Callable0Args onCancelled) {
            dialog.onCancelled = onCancelled;
            return this;
        }

        @Override
        public ListSelectionDialog<T> open() {
            this.dialog.pack();
            this.dialog.positionProportionally(0.5f, 0.5f);
            this.dialog.open();
            this.popupService.registerDialog(this.dialog);
            return this.dialog;
        }
    }
}
