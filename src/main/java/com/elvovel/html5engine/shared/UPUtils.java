package com.elvovel.html5engine.shared;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

import java.util.Comparator;
import java.util.Random;
import java.util.Set;

/**
 * Helpers shared by client and server code.
 *
 * Client or server: the game client always runs inside a libGDX Application, the dedicated
 * server does not, so a process with Gdx.app is a client. A single-player world is simulated by
 * the client's own simulator, so it answers as a client too. A process that runs a libGDX
 * application but serves as a server (or a test that wants the other side) says so once with
 * setRuntimeSide.
 */
public class UPUtils {

    private static volatile Boolean clientSide = null;
    private static final Random random = new Random();
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static final Comparator<Class<?>> classComparator = (a, b) -> a.getName().compareTo(b.getName());

    /**
     * Fixes the side this process runs as; null goes back to asking libGDX.
     */
    public static void setRuntimeSide(Boolean client) {
        clientSide = client;
    }

    public static boolean isClient() {
        Boolean side = clientSide;
        if (side != null)
            return side;
        return Gdx.app != null;
    }

    public static boolean isServer() {
        return !isClient();
    }

    /**
     * Guards code that must never run on the server.
     */
    public static void clientSideOnly() {
        if (!isClient())
            throw new IllegalStateException("This code runs on the client only");
    }

    // ---- vectors, angles, numbers --------------------------------------------------------------

    public static Vector2 setVector2(Vector2 out, UPVector vector) {
        return out.set(vector.x, vector.y);
    }

    public static UPVector toUPVector(Vector2 vector) {
        return new UPVector(vector.x, vector.y);
    }

    public static boolean equalVector(UPVector a, UPVector b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.x == b.x && a.y == b.y;
    }

    public static boolean equalVector(UPVector a, Vector2 b) {
        if (a == null || b == null) return a == null && b == null;
        return a.x == b.x && a.y == b.y;
    }

    /**
     * An angle in degrees brought into (-180, 180]: 270 gives -90, -190 gives 170.
     */
    public static float fixAngle(float degrees) {
        float a = degrees % 360f;
        if (a > 180f) a -= 360f;
        else if (a <= -180f) a += 360f;
        return a;
    }

    public static boolean equalsWithinDelta(float a, float b, float delta) {
        return Math.abs(a - b) <= delta;
    }

    // ---- classes ---------------------------------------------------------------------------------

    /**
     * True when sub is superclass itself or extends or implements it.
     */
    public static boolean isSubclassOf(Class<?> sub, Class<?> superclass) {
        return sub != null && superclass != null && superclass.isAssignableFrom(sub);
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> castClass(Class<?> clazz) {
        return (Class<T>) clazz;
    }

    public static String getSimpleClassName(Object object) {
        return object.getClass().getSimpleName();
    }

    /**
     * A view for iterating a set; the callers defer changes to the set while they iterate.
     */
    public static <T> Iterable<T> fastIterable(Set<T> set) {
        return set;
    }

    // ---- strings ---------------------------------------------------------------------------------

    public static String createRandom8CharString() {
        StringBuilder sb = new StringBuilder(8);
        synchronized (random) {
            for (int i = 0; i < 8; i++)
                sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Left-pads with zeros to 8 characters, so the strings sort like the numbers: "42" gives
     * "00000042". Longer strings are kept.
     */
    public static String padStringTo8(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < 8; i++)
            sb.append('0');
        return sb.append(s).toString();
    }

    /**
     * Groups the digits of a whole number in thousands: "1234567" gives "1,234,567", "-1000"
     * gives "-1,000".
     */
    public static String denomFormatString(String number) {
        String sign = number.startsWith("-") ? "-" : "";
        String digits = sign.isEmpty() ? number : number.substring(1);
        StringBuilder sb = new StringBuilder();
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0)
                sb.append(',');
            sb.append(digits.charAt(i));
        }
        return sign + sb;
    }

    public static String capitalize(String s) {
        if (s == null || s.isEmpty())
            return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Cuts the string to maxLength characters, ending in "..." when cut.
     */
    public static String capString(String s, int maxLength) {
        if (s == null || s.length() <= maxLength)
            return s;
        if (maxLength <= 3)
            return s.substring(0, maxLength);
        return s.substring(0, maxLength - 3) + "...";
    }

    /**
     * "1d 2h", "3h 4m", "5m 6s" or "7s": the two largest units.
     */
    public static String secondsToTimeShortString(long seconds) {
        if (seconds < 0) seconds = 0;
        long d = seconds / 86400, h = (seconds % 86400) / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        if (d > 0) return d + "d " + h + "h";
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    /**
     * Every non-zero unit written out: "1 day 2 hours 5 seconds"; 0 gives "0 seconds".
     */
    public static String secondsToTimeLongString(long seconds) {
        if (seconds < 0) seconds = 0;
        long[] values = {seconds / 86400, (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60};
        String[] units = {"day", "hour", "minute", "second"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(values[i]).append(' ').append(units[i]).append(values[i] == 1 ? "" : "s");
        }
        return sb.length() == 0 ? "0 seconds" : sb.toString();
    }

    /**
     * A volume given in cubic centimetres: "850 cc", "12.5 L", "3.2 m³".
     */
    public static String ccToHumanReadable(float cc) {
        float abs = Math.abs(cc);
        if (abs >= 1000000f)
            return oneDecimal(cc / 1000000f) + " m³";
        if (abs >= 1000f)
            return oneDecimal(cc / 1000f) + " L";
        return Math.round(cc) + " cc";
    }

    private static String oneDecimal(float value) {
        long tenths = Math.round(value * 10);
        return (tenths % 10 == 0) ? Long.toString(tenths / 10) : (tenths / 10) + "." + Math.abs(tenths % 10);
    }

    /**
     * iOS plays mp3, every other platform ogg.
     */
    public static String GetAudioDotFiletype() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.iOS ? ".mp3" : ".ogg";
    }

    // ---- scene2d -----------------------------------------------------------------------------------

    public static void setAlpha(Actor actor, float alpha) {
        actor.getColor().a = alpha;
    }

    /**
     * Draws the outline of a rectangle as four filled bars of the given thickness, inside the
     * rectangle. The renderer must be in Filled mode.
     */
    public static void strokeRect(ShapeRenderer renderer, int thickness, float x, float y, float width, float height) {
        renderer.rect(x, y, width, thickness);
        renderer.rect(x, y + height - thickness, width, thickness);
        renderer.rect(x, y + thickness, thickness, height - 2 * thickness);
        renderer.rect(x + width - thickness, y + thickness, thickness, height - 2 * thickness);
    }

    /**
     * Pressing key while actor (or something inside it) has the keyboard focus clicks button.
     */
    public static void tieButtonToKey(Actor actor, final int key, final H5EButton button) {
        actor.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode != key || button.isDisabled() || !button.isVisible())
                    return false;
                button.click();
                return true;
            }
        });
    }
}
