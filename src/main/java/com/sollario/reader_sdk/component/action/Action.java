package com.sollario.reader_sdk.component.action;

import java.util.HashMap;

/** Something that happened in the reader, with its parameters, sent through the ActionManager. */
public class Action {
    public enum ActionName {
        FONT_RESIZE,
        PAGE_CHANGED,
        EDITION_LOADED
    }

    public enum ActionParam {
        FONT_SIZE,
        PAGE_NUM
    }

    private final ActionName mName;
    private final HashMap<ActionParam, Object> mParams = new HashMap<>();

    /** sender is the tag of the part that sends the action; no listener reads it. */
    public Action(ActionName name, String sender) {
        mName = name;
    }

    public void addParam(ActionParam param, Object value) {
        mParams.put(param, value);
    }

    public ActionName getName() {
        return mName;
    }

    public HashMap<ActionParam, Object> getParams() {
        return mParams;
    }
}
