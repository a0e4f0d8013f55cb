package com.sollario.reader_sdk.component.action;

import java.util.ArrayList;
import java.util.List;

/** Hands each action to every registered listener. */
public class ActionManager {
    public interface IActionListener {
        /** Returns true when the listener acted on the action. */
        boolean handleAction(Action action);
    }

    private final List<IActionListener> mListeners = new ArrayList<>();

    public void register(IActionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregister(IActionListener listener) {
        mListeners.remove(listener);
    }

    public void notify(Action action) {
        // A copy, since a listener may unregister (finish) while it handles the action.
        for (IActionListener listener : new ArrayList<>(mListeners)) {
            listener.handleAction(action);
        }
    }
}
