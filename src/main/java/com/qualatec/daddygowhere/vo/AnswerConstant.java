/*
 * Shared int codes for answer-pack download states and access type, plus a cache-name prefix.
 * Ready, pause and downloading are positive, while error, finish and unzip are negative.
 */
package com.qualatec.daddygowhere.vo;

public class AnswerConstant {
    public final static int STATE_READDY = 1;
    public final static int STATE_PAUSE = 2;
    public final static int STATE_DOWNLOADING = 3;
    public final static int STATE_ERROR = -1;
    public final static int STATE_FINISH = -2;
    public final static int STATE_UNZIP = -3;
    public final static int TYPE_PREVIEWS = 0;//试读
    public final static int TYPE_BUY = 1;//购买


    public final static String ANSWERS_DOWN_CACHE = "answers_down_";

}
