/*
 * Holds a page's text and its attached ideas, skills and map markers, and switches between an
 * editable TextArea and a read-only wrapped label. setText writes the same text into both widgets,
 * and getText reads whichever one the current mode shows. rebuild lays out the shown text widget
 * above mediaTable, then rebuildMedia fills mediaTable with one button per medium (ideas, then
 * skills, then markers) and, in read-only mode, a final "Learn all" button when any media exist.
 * The learn listeners are read when a button is pressed, so setListeners may be called before or
 * after the media are set.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeasData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCSkillsData;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.MapMarkerData;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a book page with the media attached to it: ideas, skills and map markers. Editable,
 * it shows a text area and media buttons that detach the media; read only, it shows the text and
 * media buttons that learn the media, plus a button that learns all of them.
 */
public class GCMediaTextArea extends Table {

    public static final float TEXT_HEIGHT = 300f;

    private final H5ELayer layer;
    private final TextArea textArea;
    private final H5ELabel textLabel;
    private final Table mediaTable = new Table();
    /**
     * The media start as empty containers so rebuildMedia can run from the constructor; setMedia
     * replaces null arguments with new empty ones, so these fields stay non-null.
     */
    private GCIdeasData ideas = GCIdeasData.createNew();
    private GCSkillsData skills = GCSkillsData.createNew();
    private List<MapMarkerData> markers = new ArrayList<>();
    /**
     * Starts true, so the constructor's rebuild lays out the text area.
     */
    private boolean editable = true;

    private Callable1Args<GCIdeasData.GCIdeaDataItem> onLearnIdea;
    private Callable1Args<GCSkillsData.GCSkillDataItem> onLearnSkill;
    private Callable1Args<MapMarkerData> onLearnMarker;
    private Callable3Args<GCIdeasData, GCSkillsData, List<MapMarkerData>> onLearnAll;

    public GCMediaTextArea(H5ELayer layer) {
        this.layer = layer;
        textArea = new TextArea("", layer.getEngine().getSkin());
        textLabel = new H5ELabel("", layer);
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.topLeft);
        mediaTable.left();
        rebuild();
    }

    /** What clicking a medium does in read-only mode, and what "Learn all" does. */
    public void setListeners(Callable1Args<GCIdeasData.GCIdeaDataItem> onLearnIdea,
                             Callable1Args<GCSkillsData.GCSkillDataItem> onLearnSkill,
                             Callable1Args<MapMarkerData> onLearnMarker,
                             Callable3Args<GCIdeasData, GCSkillsData, List<MapMarkerData>> onLearnAll) {
        this.onLearnIdea = onLearnIdea;
        this.onLearnSkill = onLearnSkill;
        this.onLearnMarker = onLearnMarker;
        this.onLearnAll = onLearnAll;
    }

    public void setEditable(boolean editable) {
        // The text is read before the flag flips, so it comes from the widget that was shown;
        // setText then copies it into both widgets. Text typed into the area therefore appears in
        // the label after switching to read-only.
        if (this.editable == editable) return;
        String text = getText();
        this.editable = editable;
        setText(text);
        rebuild();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setText(String text) {
        String value = text == null ? "" : text;
        textArea.setText(value);
        textLabel.setText(value);
    }

    public String getText() {
        // The label's text is converted to a String so both modes return the same type.
        return editable ? textArea.getText() : textLabel.getText().toString();
    }

    /** Replaces the attached media. */
    public void setMedia(GCIdeasData ideas, GCSkillsData skills, List<MapMarkerData> markers) {
        // Ideas and skills are stored as passed; the marker list is copied into a new list, so
        // detaching a marker does not alter the list the caller passed.
        this.ideas = ideas == null ? GCIdeasData.createNew() : ideas;
        this.skills = skills == null ? GCSkillsData.createNew() : skills;
        this.markers = markers == null ? new ArrayList<>() : new ArrayList<>(markers);
        rebuildMedia();
    }

    public void addIdea(GCIdeasData.GCIdeaDataItem idea) {
        // contains uses the item's equals, so an equal idea is not added twice; the media are
        // redrawn either way.
        if (!ideas.getItems().contains(idea)) ideas.getItems().add(idea);
        rebuildMedia();
    }

    public void addSkill(GCSkillsData.GCSkillDataItem skill) {
        if (!skills.getItems().contains(skill)) skills.getItems().add(skill);
        rebuildMedia();
    }

    public void addMarker(MapMarkerData marker) {
        if (!markers.contains(marker)) markers.add(marker);
        rebuildMedia();
    }

    public GCIdeasData getIdeas() {
        return ideas;
    }

    public GCSkillsData getSkills() {
        return skills;
    }

    public List<MapMarkerData> getMarkers() {
        return markers;
    }

    private void rebuild() {
        clearChildren();
        // The editable text area is fixed at TEXT_HEIGHT, while the read-only label may grow but
        // is at least TEXT_HEIGHT tall.
        if (editable) {
            add(textArea).grow().height(TEXT_HEIGHT);
        } else {
            add(textLabel).grow().top().left().minHeight(TEXT_HEIGHT);
        }
        row();
        add(mediaTable).growX().left().padTop(5);
        rebuildMedia();
    }

    private void rebuildMedia() {
        mediaTable.clearChildren();
        // Each lambda captures its own item, so the button later learns or removes exactly that
        // one.
        for (GCIdeasData.GCIdeaDataItem idea : new ArrayList<>(ideas.getItems())) {
            addMediaButton("Idea: " + idea.name,
                    () -> { if (onLearnIdea != null) onLearnIdea.call(idea); },
                    () -> ideas.getItems().remove(idea));
        }
        for (GCSkillsData.GCSkillDataItem skill : new ArrayList<>(skills.getItems())) {
            addMediaButton("Skill: " + skill.name,
                    () -> { if (onLearnSkill != null) onLearnSkill.call(skill); },
                    () -> skills.getItems().remove(skill));
        }
        for (MapMarkerData marker : new ArrayList<>(markers)) {
            addMediaButton("Marker: " + marker.name,
                    () -> { if (onLearnMarker != null) onLearnMarker.call(marker); },
                    () -> markers.remove(marker));
        }
        // Without any media no "Learn all" button is added.
        boolean hasMedia = ideas.size() > 0 || skills.size() > 0 || !markers.isEmpty();
        if (!editable && hasMedia) {
            mediaTable.row();
            mediaTable.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Learn all")
                    .withButtonListener(() -> { if (onLearnAll != null) onLearnAll.call(ideas, skills, markers); })
                    .build()).left().pad(2);
        }
    }

    /** In read-only mode the button learns the medium, editable it detaches it. */
    private void addMediaButton(String text, Callable0Args learn, Callable0Args detach) {
        // Editable buttons get a "  [x]" suffix to mark detaching, e.g. "Marker: Gate" shows as
        // "Marker: Gate  [x]".
        String label = editable ? text + "  [x]" : text;
        mediaTable.add(ButtonBuilder.inLayer(layer).withStyle("button-small").withText(label)
                .withButtonListener(() -> {
                    // After detaching, rebuildMedia redraws the table so the removed medium's
                    // button disappears.
                    if (editable) {
                        detach.call();
                        rebuildMedia();
                    } else {
                        learn.call();
                    }
                }).build()).left().pad(2);
        // Each medium sits on its own row of mediaTable.
        mediaTable.row();
    }
}
