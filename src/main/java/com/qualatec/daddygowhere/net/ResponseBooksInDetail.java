/*
 * Book detail result that nests the book with its buy count, its series items and its recommended
 * items.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.daddygowhere.vo.BookRecommendItem;
import com.qualatec.daddygowhere.vo.SerialItem;

import java.util.ArrayList;

public class ResponseBooksInDetail {
    /**
     * An inner (non-static) class, so each instance belongs to an enclosing ResponseBooksInDetail.
     */
    public class BookInfo {
        public BookItem book;
        public int buys = 0;
    }

    public BookInfo bookInfo;
    /**
     * This list and recommendInfo start empty rather than null, so they can be looped over without
     * a null check.
     */
    public ArrayList<SerialItem> seriesInfo = new ArrayList<SerialItem>();
    public ArrayList<BookRecommendItem> recommendInfo = new ArrayList<BookRecommendItem>();
}
