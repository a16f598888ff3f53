/*
 * Serializable wrapper for a single product id.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

public class TietuBuy implements Serializable {

    public String productId = ""; //tietu id

}
