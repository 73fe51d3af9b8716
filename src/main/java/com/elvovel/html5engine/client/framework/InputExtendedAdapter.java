/*
 * Extends the libGDX InputAdapter to detect a key pressed twice within doublePressInterval
 * seconds. A first press records the key and schedules a Timer task that forgets it once the
 * interval ends. A second press before then calls doublePress, forgets the key, cancels the task
 * and consumes the event.
 */
package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class InputExtendedAdapter extends InputAdapter {

    private final List<Integer> pressedKeys = new ArrayList<Integer>();
    private final Map<Integer, Timer.Task> pendingTasks = new HashMap<Integer, Timer.Task>();
    private final float doublePressInterval;

    public InputExtendedAdapter(float doublePressInterval) {
        this.doublePressInterval = doublePressInterval;
    }

    @Override
    public boolean keyDown(final int keycode) {
        if (pressedKeys.contains(keycode)) {
            doublePress(keycode);
            // The cast selects List.remove(Object); remove(int) would remove by position instead.
            pressedKeys.remove((Integer)keycode);
            Timer.Task pending = pendingTasks.remove(keycode);
            if (pending != null) pending.cancel();
            return true;
        }

        pressedKeys.add(keycode);
        Timer.Task task = new Timer.Task() {
            @Override
            public void run() {
                pressedKeys.remove((Integer)keycode);
                pendingTasks.remove(keycode);
            }
        };
        pendingTasks.put(keycode, task);
        Timer.schedule(task, doublePressInterval);

        // A first press still reaches the normal InputAdapter handling. A third press counts as a
        // new first press.
        return super.keyDown(keycode);
    }

    public abstract void doublePress(int keycode);
}
