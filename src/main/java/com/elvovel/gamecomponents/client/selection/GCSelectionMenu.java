package com.elvovel.gamecomponents.client.selection;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The menu of the selected object. Its items are paths ("/Inventory/Cargo Hold"), each with a
 * priority: the menu shows one level at a time, highest priority first (a submenu counts with the
 * highest priority below it); a submenu opens its level, a leaf hands its path to the action
 * handler. The close button calls {@link #onCloseBtnClicked()}.
 * <p>
 * The menu lives in its layer all the time and is shown and hidden rather than opened and closed.
 * Tutorials can check it under "window:select".
 */
public abstract class GCSelectionMenu extends GCWindow {

    public static final String TUTORIAL_ID = "window:select";
    private static final String SEPARATOR = "/";
    private static final String BACK_TEXT = "< Back";

    /** Called whenever the menu is shown or hidden. */
    public final Hook<Callable0Args> HOOK_VisibilityChange = Hooks.createHook0Args();

    private final float fadeDuration;
    private final H5EScrollablePane scrollPane;
    private final Table itemTable;
    private final Map<String, Float> priorities = new LinkedHashMap<>();
    private GCSelectionMenuActionHandler actionHandler;
    /** The level shown: "" for the root, else a path without trailing separator. */
    private String currentLevel = "";
    private String title = "";
    private boolean shown = false;

    /**
     * @param fadeDuration seconds that showing and hiding fade; 0 switches at once
     */
    public GCSelectionMenu(H5ELayer layer, int width, int height, float fadeDuration) {
        super(layer, width, height, "ui2-window");
        this.fadeDuration = fadeDuration;
        scrollPane = new H5EScrollablePane(layer);
        itemTable = scrollPane.getContent();
        add(scrollPane).grow().top().left();
        setVisible(false);
        Tutorials.registerCheckerObject(TUTORIAL_ID, this);
    }

    /** The close button was clicked. */
    protected abstract void onCloseBtnClicked();

    @Override
    public void close(boolean byUserInteraction) {
        if (byUserInteraction) onCloseBtnClicked();
        hideInstantly();
    }

    public void setActionHandler(GCSelectionMenuActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /** Adds the item, shown on its level; adding a path again changes its priority. */
    public void addItem(String path, float priority) {
        priorities.put(normalize(path), priority);
        rebuild();
    }

    /** Removes all items and goes back to the root level. */
    @Override
    public void clear() {
        priorities.clear();
        currentLevel = "";
        itemTable.clearChildren();
    }

    @Override
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        super.setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public H5EScrollablePane getScrollPane() {
        return scrollPane;
    }

    public boolean isAtRootLevel() {
        return currentLevel.isEmpty();
    }

    public void returnToParentMenu() {
        int cut = currentLevel.lastIndexOf(SEPARATOR);
        currentLevel = cut <= 0 ? "" : currentLevel.substring(0, cut);
        rebuild();
    }

    /** Shows (fading in) or hides (fading out) the menu; the same state again changes nothing. */
    public void show(boolean visible) {
        if (!visible) {
            hide();
            return;
        }
        if (shown) return;
        shown = true;
        // the tutorial may have started after the menu was made
        Tutorials.registerCheckerObject(TUTORIAL_ID, this);
        clearActions();
        setVisible(true);
        toFront();
        if (fadeDuration > 0) {
            getColor().a = 0f;
            addAction(Actions.fadeIn(fadeDuration));
        } else {
            getColor().a = 1f;
        }
        Hooks.call(HOOK_VisibilityChange);
    }

    public void hide() {
        if (!shown) return;
        shown = false;
        clearActions();
        if (fadeDuration > 0) {
            addAction(Actions.sequence(Actions.fadeOut(fadeDuration), Actions.visible(false)));
        } else {
            setVisible(false);
        }
        Hooks.call(HOOK_VisibilityChange);
    }

    public void hideInstantly() {
        boolean changed = shown;
        shown = false;
        clearActions();
        setVisible(false);
        if (changed) Hooks.call(HOOK_VisibilityChange);
    }

    /** The entries of the current level: name to whether it opens a submenu, by priority. */
    List<String> levelEntries(Map<String, Boolean> isSubmenu) {
        String prefix = currentLevel + SEPARATOR;
        Map<String, Float> best = new HashMap<>();
        for (Map.Entry<String, Float> entry : priorities.entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) continue;
            String rest = path.substring(prefix.length());
            int sep = rest.indexOf(SEPARATOR);
            String name = sep < 0 ? rest : rest.substring(0, sep);
            if (name.isEmpty()) continue;
            isSubmenu.put(name, (sep >= 0) || Boolean.TRUE.equals(isSubmenu.get(name)));
            Float old = best.get(name);
            if (old == null || entry.getValue() > old) best.put(name, entry.getValue());
        }
        List<String> names = new ArrayList<>(best.keySet());
        names.sort((a, b) -> {
            int byPriority = Float.compare(best.get(b), best.get(a));
            return byPriority != 0 ? byPriority : a.compareTo(b);
        });
        return names;
    }

    private void rebuild() {
        itemTable.clearChildren();
        Map<String, Boolean> isSubmenu = new HashMap<>();
        List<String> names = levelEntries(isSubmenu);
        if (names.isEmpty() && !isAtRootLevel()) {
            // the level went away (items removed): back to the root
            currentLevel = "";
            names = levelEntries(isSubmenu);
        }
        if (!isAtRootLevel()) {
            addEntry(BACK_TEXT, this::returnToParentMenu);
        }
        for (String name : names) {
            final String path = currentLevel + SEPARATOR + name;
            if (isSubmenu.get(name)) {
                addEntry(name + " >", () -> {
                    // a path that is both an action and a submenu runs its action too
                    if (priorities.containsKey(path) && actionHandler != null) actionHandler.executeAction(path);
                    currentLevel = path;
                    rebuild();
                });
            } else {
                addEntry(name, () -> {
                    if (actionHandler != null) actionHandler.executeAction(path);
                });
            }
        }
    }

    private void addEntry(String text, Callable0Args onClick) {
        itemTable.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText(text).withButtonListener(onClick).build())
                .growX().pad(2);
        itemTable.row();
    }

    private static String normalize(String path) {
        String p = path.startsWith(SEPARATOR) ? path : SEPARATOR + path;
        while (p.length() > 1 && p.endsWith(SEPARATOR)) p = p.substring(0, p.length() - 1);
        return p;
    }
}
