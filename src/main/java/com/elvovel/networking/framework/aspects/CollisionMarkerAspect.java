/*
 * Turns the collision markers of a sprite type into Box2D fixtures, and keeps cached data about
 * them so the marker lists, sprite type, scale and bounding radius are not rebuilt on every query.
 * Each public getter first runs updateCaches, which fills the caches in a fixed order from either
 * the local sprite aspect or the sprite of a parent slot. setupBody clears and rebuilds the
 * caches, then adds one fixture per circle or box marker and one polygon fixture per named group
 * of vector markers. Marker coordinates are converted from top-left, y-down sprite space to
 * centre-origin, y-up body space and scaled into Box2D units.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the collision shapes of an object from the collision markers (boxes, circles and polygons)
 * defined on a sprite type, to mark the boundaries of complex shapes.
 */
public final class CollisionMarkerAspect extends CollisionBaseAspect<CollisionMarkerAspect>
{
    public static final String MARKER_TYPE_COLLISION_BOX = "CollisionBox";
    public static final String MARKER_TYPE_POLYGON = "CollisionPoly";
    /**
     * Anchored so the whole label must match, with a bracketed name of word characters captured as
     * group 1: "CollisionPoly[hull]" gives "hull", while "CollisionPoly" or "CollisionPoly[a-b]"
     * do not match.
     */
    public static final Pattern MARKER_TYPE_POLYGON_PATTERN = Pattern.compile("^"+MARKER_TYPE_POLYGON+"\\[(\\w+)]$");
    // When set, the markers are taken from the sprite of the parent slot instead of the local sprite
    private final SimpleField<Boolean> FIELD_UseParentSprite = new SimpleField<>(this,Boolean.class,false,(value)->{
        // A null value is read as false, so a missing setting falls back to the local sprite.
        if (value==null) return false;
        return value;
    });

    // ----------------------------------------------------------------------------------------------------
    // Caches
    // ----------------------------------------------------------------------------------------------------

    public final Cache<SpriteType> CACHE_SpriteType = new Cache<>(this);
    
    /**
     * Circle and rectangle markers labelled exactly CollisionBox, in the order the sprite type
     * lists them.
     */
    public final Cache<List<Marker>> CACHE_CollisionMarkerList = new Cache<>(this);
    /**
     * Vector markers grouped by the name inside CollisionPoly[...]; each list is the vertex order
     * of one polygon.
     */
    public final Cache<Map<String, List<Marker>>> CACHE_PolyMarkerList = new Cache<>(this);
    public final Cache<Float> CACHE_SpriteScale = new Cache<>(this);
    /**
     * Already multiplied by the sprite scale, but not by the Box2D factor.
     */
    public final Cache<Float> CACHE_MaxCollisionRadius = new Cache<>(this);

    // ----------------------------------------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------------------------------------
    
    public CollisionMarkerAspect(Simulator sim){
        super(sim);
    }

    // ----------------------------------------------------------------------------------------------------
    // Class behavior
    // ----------------------------------------------------------------------------------------------------

    private boolean updatingCache = false;
    /**
     * Fills every cache from one sprite aspect inside a read-only context.
     */
    private void updateCaches()
    {
        // Guards against re-entry: updateRadiusCache calls getCollisionMarkers, which calls back
        // in here, and this return lets it read the marker cache that has just been filled.
        if (updatingCache) return;
        updatingCache = true;

        try
        {
            // Nothing to do once the marker list, radius, sprite type and scale are all set.
            if (CACHE_CollisionMarkerList.isSet() && CACHE_MaxCollisionRadius.isSet() && CACHE_SpriteType.isSet() && CACHE_SpriteScale.isSet()) return;

            final UPAspectReference<SpriteAspect> spriteAspectRef = getCollisionSpriteAspect();
            // With no sprite aspect reference, as when the parent is not a slot, the caches stay
            // unset and the getters read them unfilled.
            if (spriteAspectRef!=null) {
                inReadOnlyContext(spriteAspectRef,(SpriteAspect spriteAspect)->{
                    // Order matters: the radius step reads the marker caches and the scale cache,
                    // so those are filled first.
                    updateSpriteTypeCache(spriteAspect);
                    updateSpriteScaleCache(spriteAspect);
                    updateMarkerCache(spriteAspect);
                    updateRadiusCache(spriteAspect);
                });
            }
        }
        finally {
            updatingCache = false;
        }
    }
    private void updateSpriteScaleCache(SpriteAspect parentSpriteAspect){
        // Passes the sprite's getScale to the cache's supplier form of get.
        CACHE_SpriteScale.get(parentSpriteAspect::getScale);
    }
    private void updateSpriteTypeCache(SpriteAspect parentSpriteAspect){
        CACHE_SpriteType.get(parentSpriteAspect::getSpriteType);
    }
    private void updateMarkerCache(SpriteAspect parentSpriteAspect){
        // Both lists are rebuilt together, so this skips only when each is already set.
        if (CACHE_CollisionMarkerList.isSet() && CACHE_PolyMarkerList.isSet()) return;

        final List<Marker> markers = new ArrayList<>();
        final Map<String,List<Marker>> polygonMarkers = new HashMap<>();

        final SpriteType spriteType = parentSpriteAspect.getSpriteType();
        // Both caches are set to null rather than left unset, which also makes setupBody return
        // before adding fixtures.
        if (spriteType==null){
            // If there is no sprite type then we can't extract markers from it
            CACHE_CollisionMarkerList.set(null);
            CACHE_PolyMarkerList.set(null);
            return;
        }

        for(Marker marker:spriteType.getMarkers()){

            // Circles and rectangles count only with the exact CollisionBox label; other labels
            // are ignored.
            if ((marker instanceof MarkerCircle)||(marker instanceof MarkerRectangle)){
                if (MARKER_TYPE_COLLISION_BOX.equals(marker.getTypeLabel())){
                    markers.add(marker);
                }
            }
            if (marker instanceof MarkerVector){
                // The prefix test is a cheap filter; only a full pattern match adds the marker.
                if (marker.getTypeLabel().startsWith(MARKER_TYPE_POLYGON)) {
                    Matcher matcher = MARKER_TYPE_POLYGON_PATTERN.matcher(marker.getTypeLabel());
                    if (matcher.matches()){
                        String name = matcher.group(1);
                        List<Marker> markersForPoly = polygonMarkers.get(name);
                        // The first marker of a group creates its list; later markers with the
                        // same name append to it, keeping sprite order.
                        if (markersForPoly==null){
                            markersForPoly = new ArrayList<>();
                            polygonMarkers.put(name,markersForPoly);
                        }
                        markersForPoly.add(marker);
                    }
                }
            }
        }

        CACHE_CollisionMarkerList.set(markers);
        CACHE_PolyMarkerList.set(polygonMarkers);
    }
    private void updateRadiusCache(SpriteAspect parentSpriteAspect){
        // Radius is the longest distance between X/Y shape origin to any point on the marker shape
        CACHE_MaxCollisionRadius.get(()->{
            final SpriteType spriteType = parentSpriteAspect.getSpriteType();
            if (spriteType==null) return null;

            // Starts from half the sprite's diagonal, e.g. 100x60 gives hypot(50, 30) ≈ 58.3, so
            // the radius is never below the sprite's own bounds.
            Float maxCollisionRadius = hypotenuse(spriteType.getWidth()/2f, spriteType.getHeight()/2f);

            List<Marker> collisionMarkers = getCollisionMarkers();
            if (collisionMarkers!=null){
                for(Marker marker:collisionMarkers){
                    // Marker coordinates run from the sprite's top-left with y down. This takes
                    // the distance from the sprite centre to the marker origin,
                    // e.g. a marker at (80, 10) on 100x60 gives hypot(30, 20) ≈ 36.1.
                    float offset = hypotenuse(
                            (marker.x - spriteType.getWidth() / 2f),
                            spriteType.getHeight() / 2f - marker.y);

                    if (marker instanceof MarkerCircle){
                        // For circle we consider the radius plus the marker offset
                        MarkerCircle m = (MarkerCircle)marker;
                        // The far edge of the circle, e.g. radius 15 at offset 36.1 gives 51.1.
                        float totalRadius = m.radius + offset;
                        maxCollisionRadius = UPMath.max(maxCollisionRadius, totalRadius);
                    }
                    else if (marker instanceof MarkerRectangle){
                        // For rectangle we consider the tip of the rectangle
                        MarkerRectangle m = (MarkerRectangle)marker;
                        // Half the diagonal bounds the box at any rotation about its centre, so
                        // the marker's rotation is not needed here.
                        float diagonal = hypotenuse(m.width/2f, m.height/2f) + offset;
                        maxCollisionRadius = UPMath.max(maxCollisionRadius, diagonal);
                    }
                    else throw new DevException("Unhandled collision marker type: "+marker.getClass().getSimpleName());
                }
            }
            
            Map<String, List<Marker>> polyMarkerMap = getPolyCollisionMarkers();
            if (polyMarkerMap!=null){
                for(List<Marker> list:polyMarkerMap.values()){
                    for(Marker marker:list){
                        float offset = hypotenuse(
                                (marker.x - spriteType.getWidth() / 2f),
                                spriteType.getHeight() / 2f - marker.y);
                        // A polygon vertex has no extent, so only its own distance from the centre
                        // counts.
                        maxCollisionRadius = UPMath.max(maxCollisionRadius, offset);
                    }
                }
            }

            // Converts the radius to scaled sprite units, e.g. 58.3 at sprite scale 2 gives 116.6.
            return maxCollisionRadius * CACHE_SpriteScale.get();
        });
    }

    // ----------------------------------------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------------------------------------

    public UPAspectReference<SpriteAspect> getCollisionSpriteAspect(){
        // Resolve the parent's aspect reference if we're snapped to a slot
        boolean useParentSprite = FIELD_UseParentSprite.get();
        // Resolution order: the parent slot's sprite when enabled, then the local sprite; a parent
        // that is not a slot yields null.
        UPAspectReference<SpriteAspect> spriteAspectReference = null;
        if (useParentSprite){
            UPPhysicalCoreAspect physical = getCoreAspect();
            ChildLinkReference<?> parentLink = physical.getParentLink();
            // With no parent link the parent setting has no effect and the local sprite is used.
            if (parentLink!=null){
                // The parent sprite is only used when the parent is a slot
                boolean isInSlot = isAspectSubclassOf(parentLink.aspectReference, SlotAspect.class);
                if (!isInSlot) return null;

                spriteAspectReference = getAspect(parentLink.aspectReference, SpriteAspect.class);
            }
        }
        if (spriteAspectReference == null) {
            // Otherwise, default to a local sprite aspect
            spriteAspectReference = getAspectDirect(SpriteAspect.class).getReference();
        }
        return spriteAspectReference;
    }

    public SpriteType getCollisionSpriteType() {
        // Each getter refreshes only the caches that are unset, so repeated calls reuse the stored
        // values.
        updateCaches();
        return CACHE_SpriteType.get();
    }

    public List<Marker> getCollisionMarkers() {
        updateCaches();
        return CACHE_CollisionMarkerList.get();
    }

    public Map<String, List<Marker>> getPolyCollisionMarkers() {
        updateCaches();
        return CACHE_PolyMarkerList.get();
    }

    public float getCollisionSpriteScale(){
        updateCaches();
        return CACHE_SpriteScale.get();
    }

    // ----------------------------------------------------------------------------------------------------
    // CollisionBaseAspect implementation
    // ----------------------------------------------------------------------------------------------------

    @Override
    public float getMaximumCollisionRadius() {
        updateCaches();
        Float radius = CACHE_MaxCollisionRadius.get();
        // No sprite type leaves the radius null, which reads as zero here.
        if (radius==null) return 0;
        return radius;
    }

    @Override
    public void setupBody(Body body) {
        // We intentionally clear the caches and update them here because we need the values as accurate as possible
        clearCaches();
        // Rebuilt from the current sprite so fixtures match its present type and scale.
        updateCaches();

        final Float spriteScale = CACHE_SpriteScale.get();
        final SpriteType collisionSpriteType = CACHE_SpriteType.get();
        final List<Marker> collisionMarkers = CACHE_CollisionMarkerList.get();
        final Map<String, List<Marker>> polyMarkers = CACHE_PolyMarkerList.get();

        // Without a sprite type, markers or scale, no fixtures are added.
        if ((collisionSpriteType==null)||(collisionMarkers==null)||(spriteScale==null)) return;

        // One factor takes sprite units straight to Box2D units: a marker radius r becomes r ×
        // sprite scale × box2dFactor.
        final float scale = (spriteScale * FrameworkSettings.box2dFactor);

        // Setup a fixture for each of the collision markers
        Vector2 position = new Vector2();

        final float spriteHalfWidth = collisionSpriteType.getWidth() / 2f;
        final float spriteHalfHeight = collisionSpriteType.getHeight() / 2f;
        for (Marker marker : collisionMarkers) {
            if (marker instanceof MarkerCircle){
                MarkerCircle markerCircle = (MarkerCircle)marker;
                CircleShape shape = new CircleShape();
                shape.setRadius(markerCircle.radius * scale);
                // Moves the origin to the sprite centre and flips y, e.g. (80, 10) on 100x60
                // becomes (30, 20) before scaling.
                position.set(markerCircle.x - spriteHalfWidth, spriteHalfHeight - markerCircle.y);
                position.scl(scale);
                shape.setPosition(position);
                // Density 1; Box2D copies the shape into the fixture, so the native shape is
                // disposed right after.
                Fixture fixture = body.createFixture(shape, 1);
                shape.dispose();
                configureFixture(fixture);
            }
            else if (marker instanceof MarkerRectangle){
                MarkerRectangle rectangle = (MarkerRectangle)marker;

                PolygonShape shape = new PolygonShape();

                position.set(rectangle.x - spriteHalfWidth, spriteHalfHeight - rectangle.y);
                position.scl(scale);
                // setAsBox takes half extents and an angle in radians, so the marker's width and
                // height are halved and its rotation converted.
                shape.setAsBox(
                        (rectangle.width / 2f * scale), (rectangle.height / 2f * scale),
                        position,
                        UPMath.toRadians(rectangle.getRotation()));

                Fixture fixture = body.createFixture(shape, 1);
                shape.dispose();
                configureFixture(fixture);
            }
        }

        // One polygon fixture per named group; Box2D polygons need between 3 and 8 vertices, so
        // each group must have that many markers.
        for(Map.Entry<String, List<Marker>> entry:polyMarkers.entrySet()){
            List<Marker> markers = entry.getValue();

            // Interleaved x, y pairs in the order the markers were collected.
            float[] vertices = new float[markers.size()*2];
            for(int i=0;i<markers.size();i++){
                Marker marker = markers.get(i);

                // Same centre-origin, y-up conversion as the circle and box markers, scaled in one
                // step.
                float x = (marker.x - spriteHalfWidth) * scale;
                float y = (spriteHalfHeight - marker.y) * scale;
                
                vertices[ i*2 + 0 ] = x;
                vertices[ i*2 + 1 ] = y;
            }

            PolygonShape shape = new PolygonShape();
            shape.set(vertices);
            Fixture fixture = body.createFixture(shape, 1);
            shape.dispose();
            configureFixture(fixture);
        }

    }

    // ----------------------------------------------------------------------------------------------------
    // Private helpers
    // ----------------------------------------------------------------------------------------------------

    private float hypotenuse(float a,float b){
        // Euclidean length of (a, b), e.g. (30, 20) gives about 36.1.
        return UPMath.sqrt(a*a + b*b);
    }

}
