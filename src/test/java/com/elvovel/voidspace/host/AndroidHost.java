package com.elvovel.voidspace.host;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elvovel.standin.StandInGL20;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does for an AndroidApplication under Robolectric what the device would: a surface (the GL20
 * stand-in, the renderer callbacks from a GL thread of its own), the passing of time, touches and
 * keys on the graphics view. Nothing is drawn, so {@link #screen()} tells what the screen holds.
 */
public final class AndroidHost<A extends AndroidApplication> {

    private static final int FRAME_MS = 16;

    private final ActivityController<A> controller;
    private final AndroidGraphics graphics;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread (host)"));
    private final GL20 gl = StandInGL20.create();
    /** What the renderer callbacks get; AndroidGraphics only asks it for the GL version strings. */
    private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? gl.glGetString((Integer) args[0]) : null);
    private final Supplier<List<Stage>> stages;
    /** The app's atlas, naming the images of image buttons; may answer null. */
    public Supplier<TextureAtlas> atlas;

    /**
     * Builds the activity (create, start, resume), gives it a 1280x720 surface and draws the first frame.
     * @param stages the visible layers, top first; null finds the Stages among Gdx.input's processors
     */
    public AndroidHost(Class<A> activityClass, Supplier<List<Stage>> stages) {
        this.stages = stages != null ? stages : () -> stagesOf(Gdx.input.getInputProcessor(), new ArrayList<>());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(activityClass).setup();
        graphics = (AndroidGraphics) controller.get().getGraphics();
        graphics.setGL20(gl);
        onGlThreadRun(() -> {
            graphics.onSurfaceCreated(gl10, null);
            graphics.onSurfaceChanged(gl10, 1280, 720);
        });
        frames(1);
    }

    public A activity() {
        return controller.get();
    }

    /** Draws n frames, letting 16 ms pass on the main looper after each. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            onGlThreadRun(() -> graphics.onDrawFrame(gl10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    /** Gives the surface a new size in pixels, as turning the device does, and draws a frame. */
    public void resize(int width, int height) {
        onGlThreadRun(() -> graphics.onSurfaceChanged(gl10, width, height));
        frames(1);
    }

    /** Draws frames for the given real time: the game's simulation, fades and zoom go by the clock. */
    public void play(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(FRAME_MS))
            frames(1);
    }

    /** Draws frames for up to the given real time until the condition (asked between frames) holds; whether it does. */
    public boolean playUntil(Supplier<Boolean> condition, long maxMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + maxMillis; !condition.get() && System.currentTimeMillis() < end; Thread.sleep(FRAME_MS))
            frames(1);
        return condition.get();
    }

    /** Taps the middle of the visible button (or input box) whose text or image holds the given text. */
    public void press(String text) {
        Actor target = onGlThread(() -> {
            List<Actor> pressable = new ArrayList<>();
            for (Stage stage : stages.get())
                for (Actor actor : visible(stage.getRoot()))
                    if (actor instanceof Button || actor instanceof TextField) pressable.add(actor);
            for (Actor actor : pressable)
                if (describe(actor).toLowerCase().contains("[" + text.toLowerCase() + "]")) return actor;
            for (Actor actor : pressable)
                if (describe(actor).toLowerCase().contains(text.toLowerCase())) return actor;
            return null;
        });
        if (target == null) throw new IllegalStateException("Nothing to press shows \"" + text + "\"\n" + screen());
        Vector2 at = onGlThread(() -> middleOnScreen(target));
        tap(at.x, at.y);
    }

    /**
     * Puts a finger down at one screen point, slides it to another, holds it there for the given
     * real time (the game's simulation ticks by the clock), drawing frames, and lifts it.
     */
    public void drag(float fromX, float fromY, float toX, float toY, long holdMillis) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, new Vector2(fromX, fromY));
        frames(1);
        touch(MotionEvent.ACTION_MOVE, new Vector2(toX, toY));
        play(holdMillis);
        touch(MotionEvent.ACTION_UP, new Vector2(toX, toY));
        frames(1);
    }

    /** Taps the screen at (x, y) in pixels from the top left, as a finger would. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, new Vector2(x, y));
        frames(1);
        touch(MotionEvent.ACTION_UP, new Vector2(x, y));
        frames(2);
    }

    /** Taps the middle of the actor, which must be on a layer. */
    public void tap(Actor actor) {
        assertNotNull("Nothing to tap", actor);
        assertNotNull("Not on a layer: " + actor, actor.getStage());
        Vector2 at = middleOnScreen(actor);
        tap(at.x, at.y);
    }

    /** Types the text as the soft keyboard would. */
    public void type(String text) {
        key(new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
        frames(2);
    }

    /** Presses and releases a key named as in KeyEvent's KEYCODE_ constants (ENTER, BACK, TAB...). */
    public void key(String name) {
        key(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode(name)));
        key(new KeyEvent(KeyEvent.ACTION_UP, keyCode(name)));
        frames(2);
    }

    /** Presses a key and holds it down until {@link #release}. */
    public void hold(String name) {
        key(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode(name)));
        frames(1);
    }

    public void release(String name) {
        key(new KeyEvent(KeyEvent.ACTION_UP, keyCode(name)));
        frames(1);
    }

    private static int keyCode(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("No key " + name);
        return code;
    }

    /** Runs one action of the list: press:TEXT, type:TEXT, key:NAME, hold:NAME, release:NAME or frames:N. */
    public void act(String action) {
        String arg = action.substring(action.indexOf(':') + 1);
        switch (action.substring(0, Math.max(0, action.indexOf(':'))).trim()) {
            case "press": press(arg); break;
            case "type": type(arg); break;
            case "key": key(arg.trim()); break;
            case "tap": tap(Float.parseFloat(arg.split(",")[0].trim()), Float.parseFloat(arg.split(",")[1].trim())); break;
            case "hold": hold(arg.trim()); break;
            case "release": release(arg.trim()); break;
            case "frames": frames(Integer.parseInt(arg.trim())); break;
            default: throw new IllegalArgumentException("Unknown action " + action);
        }
    }

    /** What the visible layers hold: their windows, labels, buttons and input boxes, top layer first. */
    public String screen() {
        return onGlThread(() -> {
            StringBuilder out = new StringBuilder();
            for (Stage stage : stages.get()) {
                List<Actor> shown = new ArrayList<>();
                for (Actor actor : visible(stage.getRoot()))
                    if (!describe(actor).isEmpty() && !(actor instanceof Label && (actor.getParent() instanceof Button || isTitle(actor)))) shown.add(actor);
                if (shown.isEmpty()) continue;
                out.append("layer ").append(stage.getRoot().getName() != null ? stage.getRoot().getName() : stage.getClass().getSimpleName()).append('\n');
                for (Actor actor : shown) {
                    int depth = 0;
                    for (Group g = actor.getParent(); g != null; g = g.getParent()) if (g instanceof Window) depth++;
                    out.append("  ".repeat(depth + 1)).append(describe(actor)).append('\n');
                }
            }
            return out.toString();
        });
    }

    /** Finishes the activity; the frames go on meanwhile, since pausing and destroying wait for one. */
    public void close() throws InterruptedException {
        Thread pump = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                graphics.onDrawFrame(gl10);
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "GLThread (host, closing)");
        glThread.shutdown();
        pump.start();
        try {
            controller.get().finish();
            controller.pause().stop().destroy();
        } finally {
            pump.interrupt();
            pump.join();
        }
    }

    private String describe(Actor actor) {
        if (actor instanceof Window) return "window \"" + ((Window) actor).getTitleLabel().getText() + "\"";
        if (actor instanceof Button && tooltip(actor) != null && (actor instanceof ImageTextButton ? ((ImageTextButton) actor).getText().length() == 0 : !(actor instanceof TextButton)))
            return "button [" + tooltip(actor) + "]";
        if (actor instanceof TextButton) return "button [" + ((TextButton) actor).getText() + "]";
        if (actor instanceof ImageTextButton) return "button [" + ((ImageTextButton) actor).getText() + "]";
        if (actor instanceof Button) {
            for (Actor child : ((Button) actor).getChildren())
                if (child instanceof Label) return "button [" + ((Label) child).getText() + "]";
            for (Actor child : ((Button) actor).getChildren())
                if (child instanceof Image && ((Image) child).getDrawable() instanceof TextureRegionDrawable
                        && regionName(((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion()) != null)
                    return "button [" + regionName(((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion()) + "]";
            return "button [" + (actor.getName() != null ? actor.getName() : actor.getClass().getSimpleName()) + "]";
        }
        if (actor instanceof TextField) {
            TextField field = (TextField) actor;
            return "input [" + (field.isPasswordMode() ? "*".repeat(field.getText().length()) : field.getText()) + "]"
                    + (caption(field) != null ? " (" + caption(field) + ")" : "")
                    + (field.getStage().getKeyboardFocus() == field ? " <focus>" : "");
        }
        if (actor instanceof SelectBox) return "choice [" + ((SelectBox<?>) actor).getSelected() + "]";
        if (actor instanceof Label && ((Label) actor).getText().length > 0) return "label: " + ((Label) actor).getText();
        return "";
    }

    /** The name of the atlas region an image shows, when {@link #atlas} holds it. */
    private String regionName(TextureRegion region) {
        if (region instanceof TextureAtlas.AtlasRegion) return ((TextureAtlas.AtlasRegion) region).name;
        TextureAtlas regions = atlas != null ? atlas.get() : null;
        if (regions != null)
            for (TextureAtlas.AtlasRegion r : regions.getRegions())
                if (r.getTexture() == region.getTexture() && region.getRegionX() >= r.getRegionX() && region.getRegionY() >= r.getRegionY()
                        && region.getRegionX() < r.getRegionX() + r.getRegionWidth() && region.getRegionY() < r.getRegionY() + r.getRegionHeight())
                    return r.name;
        return null;
    }

    /** The text of an image button's tooltip, naming it where it shows no text. */
    private static String tooltip(Actor actor) {
        for (EventListener listener : actor.getListeners())
            if (listener instanceof TextTooltip) return ((TextTooltip) listener).getActor().getText().toString();
        return null;
    }

    /** An input box's hint, or else the label just before it. */
    private static String caption(TextField field) {
        if (field.getMessageText() != null) return field.getMessageText();
        int index = field.getParent().getChildren().indexOf(field, true);
        Actor before = index > 0 ? field.getParent().getChildren().get(index - 1) : null;
        return before instanceof Label ? ((Label) before).getText().toString() : null;
    }

    private static boolean isTitle(Actor label) {
        Group table = label.getParent();
        return table != null && table.getParent() instanceof Window && ((Window) table.getParent()).getTitleLabel() == label;
    }

    /** Every actor of the layers, top layer first, each group before what it holds; hidden ones included. */
    public List<Actor> actors() {
        List<Actor> all = new ArrayList<>();
        for (Stage stage : stages.get()) actors(stage.getRoot(), false, all);
        return all;
    }

    /** Every actor under the group, each before what it holds; hidden ones included. */
    public static List<Actor> actors(Group group) {
        return actors(group, false, new ArrayList<>());
    }

    /** The actors under the group that show: hidden ones and all they hold left out. */
    private static List<Actor> visible(Group group) {
        return actors(group, true, new ArrayList<>());
    }

    private static List<Actor> actors(Group group, boolean visibleOnly, List<Actor> out) {
        for (Actor child : group.getChildren()) {
            if (visibleOnly && !child.isVisible()) continue;
            out.add(child);
            if (child instanceof Group) actors((Group) child, visibleOnly, out);
        }
        return out;
    }

    /** The first actor of the layers (in the order of {@link #actors()}) that matches; null if none does. */
    public Actor find(Predicate<Actor> test) {
        for (Actor actor : actors()) if (test.test(actor)) return actor;
        return null;
    }

    /** The first actor under the group (in the order of {@link #actors(Group)}) that matches; null if none does. */
    public static Actor find(Group group, Predicate<Actor> test) {
        for (Actor actor : actors(group)) if (test.test(actor)) return actor;
        return null;
    }

    /**
     * A point of the screen where the actor is on top of its layer (not under another actor such as a label); null if none is.
     * A whole pixel, as the touch lands there: the input drops the fractions of a touch's coordinates.
     */
    public static Vector2 visiblePoint(Actor actor) {
        for (float x = 2; x < actor.getWidth(); x += 4)
            for (float y = 2; y < actor.getHeight(); y += 4) {
                Vector2 on = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
                Vector2 at = actor.getStage().screenToStageCoordinates(on.set((int) on.x, (int) on.y).cpy());
                if (actor.getStage().hit(at.x, at.y, true) == actor) return on;
            }
        return null;
    }

    private static Vector2 middleOnScreen(Actor actor) {
        return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** Adds the visible Stages among the processor and the processors of its InputMultiplexers. */
    public static List<Stage> stagesOf(InputProcessor processor, List<Stage> out) {
        if (processor instanceof Stage && ((Stage) processor).getRoot().isVisible()) out.add((Stage) processor);
        if (processor instanceof InputMultiplexer)
            for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) stagesOf(p, out);
        return out;
    }

    private void touch(int action, Vector2 at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Through the activity, as the device does: to the focused view (the graphics view), else to onKeyDown/onKeyUp. */
    private void key(KeyEvent event) {
        controller.get().dispatchKeyEvent(event);
    }

    private <T> T onGlThread(java.util.concurrent.Callable<T> work) {
        try {
            Future<T> result = glThread.submit(work);
            return result.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("GL thread failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    private void onGlThreadRun(Runnable work) {
        onGlThread(() -> {
            work.run();
            return null;
        });
    }
}
