/*
 * Keeps a static, global registry of rays to draw. Callers register a start and end point with a
 * colour and a scale factor, and get back an integer id. They can use that id to recolour or
 * remove the ray, while a renderer reads them all through getRays. Entries come from a RayRender
 * pool, and cleanup hands every registered entry to Pools.freeAll and then empties the map.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.networking.framework.FrameworkSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RaycastRendererExtension {


    private static final Pool<RayRender> rayRenderPool = new RayRenderPool();
    private static final Map<Integer, RayRender> rays = new HashMap<>();
    /**
     * Pre-incremented from -1, so the first id is 0. Ids keep rising even after cleanup and are
     * never reused.
     */
    private static int rayCount = -1;

    public static int registerRay(Vector2 start, Vector2 end, Color color) {
        return registerRay(start, end, 1f, color);
    }

    public static int registerRayBox2D(Vector2 start, Vector2 end, Color color) {
        // Same as registerRay, except that FrameworkSettings.box2dFactor is used as the factor
        // instead of 1.
        return registerRay(start, end, FrameworkSettings.box2dFactor, color);
    }

    public static int registerRay(Vector2 start, Vector2 end, float factor, Color color) {
        RayRender render = rayRenderPool.obtain().set(new Ray<>(start, end), factor, color, ++rayCount);
        rays.put(render.identifier, render);
        return rayCount;
    }

    public static void unregisterRay(int identifier) {
        // Only the map entry is removed, and the RayRender is not handed back to any pool.
        // Removing an unknown id does nothing.
        rays.remove(identifier);
    }

    public static void setColor(int identifier, Color color) {
        // An unknown or already removed id makes get return null, so this line throws a
        // NullPointerException.
        rays.get(identifier).color = color;
    }

    public static void cleanup() {
        // cleanup the rays for a new batch
        Pools.freeAll(new Array(rays.values().toArray()));
        rays.clear();
    }

    public static Collection<RayRender> getRays() {
        // This is a live view of the map's values, so later registrations and cleanup show up in
        // it.
        return rays.values();
    }

    /**
     * Reusable holder for one registered ray. Its constructor is private, so new instances come
     * only from RayRenderPool.
     */
    public static class RayRender implements Pool.Poolable {

        private Ray<Vector2> ray = null;
        public float factor;
        private Color color = Color.BLACK;
        private int identifier = 0;

        private RayRender() {
        }

        private RayRender set(Ray<Vector2> ray, float factor, Color color, int identifier) {
            this.ray = ray;
            this.color = color;
            this.factor = factor;
            this.identifier = identifier;
            return this;
        }

        public Color getColor() {
            return color;
        }

        public Vector2 getRayStart() {
            return ray.start;
        }

        public Vector2 getRayEnd() {
            return ray.end;
        }

        /**
         * reset clears the ray and colour but not factor or identifier, because set overwrites
         * those when the entry is reused. Calling getRayStart on a reset entry throws.
         */
        @Override
        public void reset() {
            // make sure we remove any references to the ray for garbage collection
            color = Color.BLACK;
            ray = null;
        }
    }

    public static class RayRenderPool extends com.badlogic.gdx.utils.Pool<RayRender> {
        @Override
        protected RayRender newObject() {
            return new RayRender();
        }
    }
}
