/*
 * Holds the pay-switch entries, which start as an empty list.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.PaySwitch;

import java.util.ArrayList;

public class ResponseGetPaySwitch {

	public ArrayList<PaySwitch> list = new ArrayList<PaySwitch>();
}
