/*
 * Fixed catalogue of purchasable items. Each entry holds a price string, an id string, a
 * description, a display name, a count and an order type. Order type 1 entries grant the count as
 * coins. Order type 2 entries are membership periods whose count is a number of months.
 */
package com.qualatec.daddygowhere.pay;

public enum TradeIdType {
    /**
     * Arguments run price, id, description, name, coin, orderType; go by them rather than the
     * constant names, since Type_400 costs "5.00" and grants 525 coins.
     */
    Type_200("2.00", "2","购买200金币", "金币充值2元", 200, 1),
    Type_001("0.10", "100","购买200金币", "新手礼包", 200, 1),
    Type_400("5.00", "5","购买525金币", "金币购买5元", 525, 1),
    Type_600("6.00", "6","购买660金币", "金币购买6元", 660, 1),
    Type_800("8.00", "8","购买920金币", "金币购买8元", 920, 1),
    Type_1200("12.00", "12","购买1380金币", "金币购买12元", 1380, 1),
    Type_1800("20.00", "20","购买2000金币", "金币购买20元", 2000, 1),
    Type_2400("24.00", "24","购买3120金币", "金币购买24元", 3120, 1),
    Type_3000("30.00", "30","购买4200金币", "金币购买30元", 4200, 1),
    /**
     * For order type 2 the coin field holds months, from 1 here up to 12 for Type_V8800.
     */
    Type_V1200("12.00", "212","购买1个月会员服务", "1个月会员服务", 1, 2),
    Type_V3000("30.00", "230","购买3个月会员服务", "3个月会员服务", 3, 2),
    Type_V5000("50.00", "250","购买半年会员服务", "半年会员服务", 6, 2),
    Type_V8800("88.00", "288","购买1年会员服务", "1年会员服务", 12, 2);

    private String description = "";
    private String price = "";
    private String id = "";
    private String name = "";
    private int coin = 0;
    private int orderType = 1;

    private TradeIdType(String price, String id, String description, String name, int coin, int orderType) {
        this.price = price;
        setCoin(coin);
        this.id = id;
        this.description = description;
        this.name = name;
        this.orderType = orderType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Enum constants are single shared instances, so these setters change the preset for every
     * later reader in the process.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoin() {
        return coin;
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
