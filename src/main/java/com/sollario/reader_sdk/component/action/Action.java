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
    private final String mSender;
    private final HashMap<ActionParam, Object> mParams = new HashMap<>();

    public Action(ActionName name, String sender) {
        mName = name;
        mSender = sender;
    }

    public void addParam(ActionParam param, Object value) {
        mParams.put(param, value);
    }

    public ActionName getName() {
        return mName;
    }

    public String getSender() {
        return mSender;
    }

    public HashMap<ActionParam, Object> getParams() {
        return mParams;
    }
}
