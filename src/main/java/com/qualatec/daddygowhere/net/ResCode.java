/*
 * Integer result codes; CODE_OK is 0 and each other code is negative.
 */
package com.qualatec.daddygowhere.net;

public class ResCode {

	public final static int CODE_OK = 0;
	public final static int CODE_ERROR = -1;
	public final static int CODE_NONE_USER = -2;
	public final static int CODE_PASS_UN = -3;
}
