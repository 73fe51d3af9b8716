/*
 * Draws a debug overlay over the game viewport: a blue outline for each cell of the simulator's
 * sector grid, and each object's uid placed as text near it. Objects come from the grid's cells,
 * and a label is drawn only when its location lies inside the camera frustum. All of it runs
 * inside the draw of one fill-parent widget, which switches from the stage batch to a shape
 * renderer for the outlines and back for the text. Nothing is drawn until a simulator with a
 * sector grid is set.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.types.SectorCellReference;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DebugLayer extends H5ELayer {

    private static final Color LEVEL_COLOR = Color.BLUE;
    private VoidspaceSimulator simulator = null;

    public DebugLayer(final VoidspaceGraphicsEngine engine) {
        super(engine, "Debug Layer", engine.getGameViewport());

        this.setEventTransparent(true);

        final ShapeRenderer shapeRenderer = new ShapeRenderer();

        // The widget has no content of its own and only supplies a draw hook that runs in the
        // layer's stage pass.
        final Widget dummyWidget = new Widget() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                if (DebugLayer.this.simulator == null)
                    return;
                if (DebugLayer.this.simulator.getSectorGrid() == null)
                    return;

                // Copying the batch's matrices makes the shapes use the same world coordinates as
                // the batch.
                shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
                shapeRenderer.setTransformMatrix(batch.getTransformMatrix());

                // The batch is ended before the shape renderer begins, since the two cannot draw
                // at the same time. It is begun again once the shapes are finished so the text can
                // be drawn.
                batch.end();

                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

                // The linked set keeps each object once, even if several cells list it, in the
                // order it is first seen.
                Set<UPObjectReference> objectsInSectorGrid = new LinkedHashSet<>();

                final Map<SectorGrid.SectorCoordinate, SectorGrid.Cell> map = DebugLayer.this.simulator.getSectorGrid()
                        .getCells();
                if (map != null) {
                    for (Map.Entry<SectorGrid.SectorCoordinate, SectorGrid.Cell> entry : map.entrySet()) {
                        SectorGrid.SectorCoordinate c = entry.getKey();

                        shapeRenderer.setColor(LEVEL_COLOR);

                        // Cells are squares of 4800 units, so cell (2, -1) is outlined from x
                        // 9600, y -4800 with 20-unit strokes.
                        final int sectorSize = 4800;
                        int thickness = 20;
                        UPUtils.strokeRect(shapeRenderer, thickness, c.x * sectorSize, c.y * sectorSize, sectorSize, sectorSize);

                        Set<SectorCellReference> objects = entry.getValue().getObjects();
                        if (objects == null) continue;

                        for (SectorCellReference cellReference : objects)
                            objectsInSectorGrid.add(cellReference.aspectRef.getObjectReference());
                    }
                }

                shapeRenderer.end();

                batch.begin();

                final BitmapFont f = engine.getSkin().getFont("font-electrolize");
                batch.setColor(Color.WHITE);
                for (UPObjectReference ref : objectsInSectorGrid) {
                    // Each object is looked up through the simulator context at the current tick.
                    // Objects without a physical aspect are skipped, and labels sit 10 units above
                    // the location.
                    DebugLayer.this.simulator.getContext().executeInSource(ref, ref, DebugLayer.this.simulator.getCurrentTick(), true, (object) -> {
                        UPPhysicalCoreAspect phys = object.getAspect(UPPhysicalCoreAspect.class);
                        if (phys == null)
                            return;
                        UPVector location = phys.getLocation();

                        final boolean visible = getCamera().frustum.pointInFrustum(location.x, location.y, 0);
                        if (visible)
                            f.draw(batch, phys.getUid(), location.x, location.y + 10);
                    });
                }
            }
        };
        dummyWidget.setFillParent(true);
        this.addActorToTop(dummyWidget);
    }

    public void setSimulator(VoidspaceSimulator simulator) {
        this.simulator = simulator;
    }
}
