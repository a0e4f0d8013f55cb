/*
 * Forwards reader page changes to the host app and applies page metering, on top of the SDK popup
 * container activity. When a page-change or edition-loaded action arrives with an integer page
 * number, handleAction builds an event payload (edition name, page, page count, section, edition
 * guid) and a JSON access request listing the printed page numbers viewed. It then either asks
 * UserMetering to check access or closes the reader when the page limit is passed. The static
 * UserMetering.hasExceded flag links the two: handleAction sets it before finishing, and onDestroy
 * reports it to the host as isMetering and then clears it.
 */
package com.sollario.feedapp.activities;

import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlutterPopupsReaderContainerActivity extends PSPopupContainerActivity {
    private Object thisArticle;

    /**
     * Always ends by passing the action to the superclass and returning its result, so the SDK's
     * own handling runs even when the metering and event code is skipped or throws.
     */
    @Override
    public boolean handleAction(Action action) {
        if (action != null) {
            try {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();
                if (params != null) {
                    switch (actionName) {
                        case PAGE_CHANGED:
                        case EDITION_LOADED:
                            Object pageNum = params.get(Action.ActionParam.PAGE_NUM);
                            HashMap<String, Object> arguments = new HashMap<>();
                            List<? extends BaseReaderPage> articles = this.mCurrentEdition.getArticles();
                            if ((pageNum instanceof Integer) && this.mReaderFragment != null) {
                                int pageNumber = (Integer) pageNum;
                                if (this.mReaderFragment.getPageGroups() != null) {
                                    // Page numbers arriving here are one-based, while the article
                                    // list is zero-based, so page 1 is articles.get(0).
                                    ReaderPage readerPage = (ReaderPage) articles.get(pageNumber - 1);
                                    int indexForPnum = this.mReaderFragment.getPageGroups().getIndexForPnum(readerPage.getParentPage());
                                    String pageNumberString = this.mReaderFragment.getPageNumberString(indexForPnum);
                                    arguments.put("editionDate", this.mCurrentEdition.getName());
                                    arguments.put("pageNumber", "" + pageNumber);
                                    arguments.put("totalPageCount", "" + articles.size());
                                    // indexForPnum is zero-based, so 1 is added to compare it with
                                    // the sections' start pages.
                                    arguments.put("pageSection", getSectionByPageNumber(indexForPnum + 1));
                                    arguments.put("editionguid", this.mCurrentEdition.getEditionGuid());
                                    JSONObject accessRequest = new JSONObject();
                                    accessRequest.put("editionguid", this.mCurrentEdition.getEditionGuid());
                                    if (!TextUtils.isEmpty(pageNumberString)) {
                                        JSONArray pagesViewed = new JSONArray();
                                        // Spreads are labelled like "2 & 3"
                                        if (pageNumberString.contains("&")) {
                                            // Spaces are removed before splitting, so "2 & 3"
                                            // becomes "2&3" and then [2, 3].
                                            for (String page : pageNumberString.replace(" ", "").split("&")) {
                                                pagesViewed.put(Integer.parseInt(page));
                                            }
                                        } else {
                                            pagesViewed.put(Integer.parseInt(pageNumberString));
                                        }
                                        accessRequest.put("pagesViewed", pagesViewed);
                                    }
                                    Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
                                    Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));
                                    // checkAccess can only run when maxPageCount is 0, hasMetering
                                    // is set and metering is not enabled. With a nonzero
                                    // maxPageCount and metering disabled, the page-count limit
                                    // applies instead.
                                    if (UserMetering.maxPageCount == 0 || UserMetering.meteringEnabled) {
                                        if (UserMetering.hasMetering && !UserMetering.meteringEnabled) {
                                            UserMetering.checkAccess(accessRequest, this);
                                        }
                                    } else if (UserMetering.exceedsMaxPageCount(UserMetering.maxPageCount, pageNumber)) {
                                        // Set before finish() so that onDestroy, which runs after
                                        // this, reports the reader as closed by metering.
                                        UserMetering.hasExceded = true;
                                        finish();
                                    }
                                    // Runs only if the limit branch did not throw. It still runs
                                    // after finish(), which schedules the close and does not stop
                                    // this method.
                                    ReaderPluginLauncher.sendEvent("editionArticlePageChanged", arguments);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.handleAction(action);
    }

    @Override
    public void onDestroy() {
        try {
            HashMap<String, Object> arguments = new HashMap<>();
            if (UserMetering.hasExceded) {
                arguments.put("isMetering", true);
                // Reset here so that a later reader session does not report metering from this
                // one.
                UserMetering.hasExceded = false;
            } else {
                arguments.put("isMetering", false);
            }
            arguments.put("editionguid", this.mCurrentEdition.getEditionGuid());
            ReaderPluginLauncher.channel.invokeMethod("closeReader", arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each section covers pages from its startPage up to, but not including, the next section's
     * startPage; the last section runs to the end. Sections are assumed to be in startPage order.
     * The method returns an empty string when there are no sections or no match.
     */
    String getSectionByPageNumber(int pageNumber) {
        List<ReaderSection> sections = this.mCurrentEdition.getSections();
        if (sections == null || sections.isEmpty()) {
            return "";
        }
        // For example, with sections starting at 1, 5 and 9, page 6 falls in 5 ≤ 6 < 9 and returns
        // the second section's name.
        for (int i = 0; i < sections.size(); i++) {
            int startPage = sections.get(i).startPage;
            int endPage = i < sections.size() - 1 ? sections.get(i + 1).startPage : Integer.MAX_VALUE;
            if (pageNumber >= startPage && pageNumber < endPage) {
                return sections.get(i).name;
            }
        }
        return "";
    }
}
