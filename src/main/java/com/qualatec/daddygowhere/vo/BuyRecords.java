package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * 答题卡购买记录; the app reads none of its fields.
 */
public class BuyRecords implements Serializable {
}
