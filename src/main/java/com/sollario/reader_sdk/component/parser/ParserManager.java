package com.sollario.reader_sdk.component.parser;

import android.util.Log;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

public class ParserManager {
    private static final String TAG = "PS_ParserManager";

    /**
     * Returns what the parser made of content, or null when it fails. A listener, when given, is
     * also handed the result or the failure.
     */
    public <T> T parse(IParser<T> parser, String content, IContentManager.IContentListener<T> listener) {
        try {
            T result = parser.parse(content);
            if (listener != null) {
                listener.deliverContent(result);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "parse failed", e);
            if (listener != null) {
                listener.failed(new ContentException(ContentException.Reason.PARSE_ERROR, e.toString()));
            }
            return null;
        }
    }
}
