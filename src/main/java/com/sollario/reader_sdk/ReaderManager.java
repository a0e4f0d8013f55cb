/*
 * Process-wide singleton that holds one ActionManager, so listeners such as
 * PSPopupContainerActivity register with, and are notified through, the same instance.
 */
package com.sollario.reader_sdk;

import com.sollario.reader_sdk.component.action.ActionManager;

/** The reader's shared services. */
public class ReaderManager {
    private static final ReaderManager INSTANCE = new ReaderManager();

    private final ActionManager mActionManager = new ActionManager();

    public static ReaderManager getInstance() {
        return INSTANCE;
    }

    public ActionManager getActionManager() {
        return mActionManager;
    }
}
