package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

public interface IContentManager {
    interface IContentListener<T> {
        void deliverContent(T content);

        void failed(ContentException exception);
    }

    /** Loads the edition whose feed is at feedUrl; the listener is answered on the main thread. */
    void getEdition(String editionGuid, String feedUrl, ContentOptions options,
                    IContentListener<ReaderEdition> listener);
}
