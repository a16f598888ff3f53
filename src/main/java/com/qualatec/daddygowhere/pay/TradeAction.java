/*
 * Serializable description of one trade that wraps a TradeIdType preset and can override its
 * values. When orderType is 2, the getters return the values set on this object; for any other
 * orderType they return the preset's values. The setters therefore take effect only after
 * setOrderType(2).
 */
package com.qualatec.daddygowhere.pay;

import com.qualatec.daddygowhere.vo.LUTP;

import java.io.Serializable;

/**
 * 交易信息
 *
 */
public class TradeAction implements Serializable {
	public LUTP lutp = new LUTP();
	public TradeIdType type = TradeIdType.Type_200;
	/**
	 * Defaults to the PAY_TYPE_ALI code, unboxed from TradeType's Integer.
	 */
	public int payType = TradeType.PAY_TYPE_ALI;
	private String description = "";
    private String price = "";
    private String id = "";
    private String name = "";
    private int coin = 0;
    /**
     * The default of 1 makes the preset supply every value; getOrderType returns this field, not
     * the preset's order type.
     */
    private int orderType = 1;

    public String getDescription() {
        return orderType == 2 ? description : type.getDescription();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return orderType == 2 ? price : type.getPrice();
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return orderType == 2 ? id : type.getId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return orderType == 2 ? name : type.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoin() {
        return orderType == 2 ? coin : type.getCoin();
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
