package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;

import java.util.Map;
import java.util.TreeMap;

/**
 * The application's one input processor. It passes each event to its processors by priority,
 * highest first, until one handles it; a priority is also the key for removing its processor,
 * so each priority holds one processor. It installs itself in Gdx.input when the first processor
 * is added.
 */
public class MasterInputProcessor implements InputProcessor {

    public static final MasterInputProcessor INSTANCE = new MasterInputProcessor();

    /**
     * Handles nothing; holds a priority when there is no real processor to put there.
     */
    public static final InputProcessor NO_OP_PROCESSOR = new InputAdapter();

    private final TreeMap<Integer, InputProcessor> processors = new TreeMap<>((a, b) -> Integer.compare(b, a));

    private MasterInputProcessor() {
    }

    public synchronized void addProcessor(int priority, InputProcessor processor) {
        processors.put(priority, processor);
        if (Gdx.input != null && Gdx.input.getInputProcessor() != this)
            Gdx.input.setInputProcessor(this);
    }

    public synchronized void removeProcessor(int priority) {
        processors.remove(priority);
    }

    public synchronized InputProcessor getProcessor(int priority) {
        return processors.get(priority);
    }

    private interface Dispatch {
        boolean to(InputProcessor processor);
    }

    private boolean dispatch(Dispatch dispatch) {
        InputProcessor[] ordered;
        synchronized (this) {
            ordered = processors.values().toArray(new InputProcessor[0]);
        }
        for (InputProcessor processor : ordered)
            if (dispatch.to(processor))
                return true;
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return dispatch(p -> p.keyDown(keycode));
    }

    @Override
    public boolean keyUp(int keycode) {
        return dispatch(p -> p.keyUp(keycode));
    }

    @Override
    public boolean keyTyped(char character) {
        return dispatch(p -> p.keyTyped(character));
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return dispatch(p -> p.touchDown(screenX, screenY, pointer, button));
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return dispatch(p -> p.touchUp(screenX, screenY, pointer, button));
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return dispatch(p -> p.touchDragged(screenX, screenY, pointer));
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return dispatch(p -> p.mouseMoved(screenX, screenY));
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return dispatch(p -> p.scrolled(amountX, amountY));
    }
}
