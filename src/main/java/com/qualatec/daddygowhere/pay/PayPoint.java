/*
 * Plain holder for one priced item: price, name, description and id, defaulting to zero and empty
 * strings.
 */
package com.qualatec.daddygowhere.pay;

public class PayPoint {
	public float price = 0;
	public String name = "";
	public String desc = "";
	public String id = "";
}
