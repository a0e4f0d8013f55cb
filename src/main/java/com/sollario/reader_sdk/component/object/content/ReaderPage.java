package com.sollario.reader_sdk.component.object.content;

/** An article: its number in the edition's article list, the print page it stands on, its text. */
public class ReaderPage extends BaseReaderPage {
    private final int mParentPage;
    private final String mTitle;
    private final String mHtml;

    public ReaderPage(int pageNumber, int parentPage, String title, String html) {
        super(pageNumber);
        mParentPage = parentPage;
        mTitle = title;
        mHtml = html;
    }

    public int getParentPage() {
        return mParentPage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHtml() {
        return mHtml;
    }
}
