/*
 * Book detail result: the book and its buy count.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.BookItem;

public class ResponseBookDetail {
    public BookItem book;
    /**
     * Held as a string that starts at "0", unlike the int buys in ResponseBooksInDetail.
     */
    public String buys = "0";
}
