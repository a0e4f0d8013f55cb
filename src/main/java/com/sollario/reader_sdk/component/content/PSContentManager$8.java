package com.sollario.reader_sdk.component.content;

import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.content.ReaderEditionParser;

import java.util.List;

//Handle download response and then make API call if needed
class PSContentManager$8 implements IContentManager.IContentListener<Feed> {
    /**
     * Holds the request's edition guid, options and the caller's listener, so the feed callback
     * can parse, merge and answer that caller.
     */
    final PSContentManager contentManager;
    final String editionGuid;
    final ContentOptions options;
    final IContentManager.IContentListener contentListener;

    PSContentManager$8(PSContentManager contentManager, final String editionGuid, final ContentOptions options, final IContentManager.IContentListener contentListener) {
        this.contentManager = contentManager;
        this.editionGuid = editionGuid;
        this.options = options;
        this.contentListener = contentListener;
    }

    @Override
    public void deliverContent(final Feed feed) {
        try {

            ReaderEdition savedEdition = null;

            //Set ID to edition guid being fetched
            feed.setId(editionGuid);

            //Parse as ReaderEdition
            Object parsed = contentManager.mParserManager.parse(new ReaderEditionParser(feed), feed.getContent(), null);

            // A parse result that is not a ReaderEdition is answered as a parse failure.
            if (parsed instanceof ReaderEdition) {
                ReaderEdition inEdition = (ReaderEdition) parsed;

                //Get edition/page data from database
                ReaderEdition dbReaderEdition = null;

                //CACHED CONTENT
                if (feed.isFromCache()) {
                    //Get edition and all pages attached
                    dbReaderEdition = contentManager.mContentDao.getEditionWithPages(inEdition.getId(), options.pageType);

                    //Merge online content to edition
                    if (dbReaderEdition != null) {
                        dbReaderEdition.addContent(inEdition);
                    }

                }

                // A stored edition, with the parsed content merged in, wins over the freshly
                // parsed one, which is used only when nothing was found in the database.
                savedEdition = dbReaderEdition != null ? dbReaderEdition : inEdition;

                List<BaseReaderPage> items = savedEdition.getPages();

                if (savedEdition != null && items != null) {

                    //Pages inherit the edition's cache flag
                    if (items != null) {
                        for (BaseReaderPage p : items) {
                            p.setIsFromCache(savedEdition.isFromCache());
                        }
                    }

                    //If options have bookmarked or downloaded set them
                    if (options != null) {
                        // A null flag means the caller did not ask for a change, so the edition
                        // keeps its current value.
                        if (options.bookmarked != null)
                            savedEdition.setIsBookmarked(options.bookmarked);
                        if (options.downloaded != null)
                            savedEdition.setIsDownloaded(options.downloaded);
                    }

                    //Insert edition if needed
                    contentManager.insertEditionIfNeeded(savedEdition, items, options.pageType, contentListener);

                    //Handle pageType
                    if (options.pageType.equals("normal")) {
                        // Only "normal" and "popup" are handled; any other pageType delivers
                        // nothing after the insert.
                        contentListener.deliverContent(savedEdition);
                    } else if(options.pageType.equals("popup")){

                        //Make another API call for individual pages
                        PSContentManager$8$1 pageListListener = new PSContentManager$8$1(this, items);

                        // A caller-supplied URL takes precedence. This writes into the caller's
                        // options object, and the page-list request below reuses it.
                        if(TextUtils.isEmpty(options.additionalUrl))
                            options.additionalUrl = savedEdition.getPopupListUrl();

                        //Ensure a minimum timeout
                        if(options.timeout < 6000)
                            options.timeout = 6000;

                        contentManager.getPageListFeed(savedEdition.getEditionGuid(), options, pageListListener);
                    }
                }else{
                    // Reached when the chosen edition has no page list.
                    contentListener.failed(new ContentException(ContentException.Reason.CACHE_ERROR,PSContentManager.TAG));
                }
            } else {
                contentListener.failed(new ContentException(ContentException.Reason.PARSE_ERROR, PSContentManager.TAG));
            }
        } catch (Exception e) {
            // Exceptions are printed and the listener is told.
            e.printStackTrace();
            contentListener.failed(new ContentException(ContentException.Reason.PARSE_ERROR, e.toString()));
        }
    }

    @Override
    public void failed(ContentException exception) {
        if(contentListener!=null)
            contentListener.failed(exception);
    }
}
