/*
 * Serializable pair of an id and a coin count.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

public class SignItem implements Serializable {
	private static final long serialVersionUID = 449625390323478743L;
	public int id;
	public int coinNum;

}
