/*
 * Boxed Integer codes from 1 to 4 for the product kinds.
 */
package com.qualatec.daddygowhere.vo;

public class ProductType {
    public static final Integer P_BOOK = 1;
    public static final Integer P_TUYA = 2;
    public static final Integer P_CHARTLET = 3;
    public static final Integer P_ANSWER = 4;
}
