/*
 * Sorting option given as a name, two values and an id.
 */
package com.qualatec.daddygowhere.vo;

public class Sort {
	public String tname = "";
	public String tvalue = "";
	public String tvalue2 = "";
	public String id = "";
}
