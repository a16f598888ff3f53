/*
 * Holds the sort entries, which start as an empty list.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Sort;

import java.util.ArrayList;

public class ResponseGetSort {

	public ArrayList<Sort> list = new ArrayList<Sort>();

}
