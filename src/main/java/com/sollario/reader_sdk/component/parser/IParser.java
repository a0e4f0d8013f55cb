package com.sollario.reader_sdk.component.parser;

/** Turns a downloaded document into a content object. */
public interface IParser<T> {
    T parse(String content) throws Exception;
}
