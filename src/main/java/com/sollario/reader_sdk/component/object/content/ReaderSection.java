/*
 * A named section of an edition and the print page it starts on.
 */
package com.sollario.reader_sdk.component.object.content;

public class ReaderSection {
    public String name;
    public int startPage;

    public ReaderSection(String name, int startPage) {
        this.name = name;
        this.startPage = startPage;
    }
}
