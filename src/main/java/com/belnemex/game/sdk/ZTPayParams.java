package com.belnemex.game.sdk;

/**
 * Pay request built by the game: price in yuan, game coins, role and server; the SDK fills in
 * the order id and extension it gets from the server.
 */
public class ZTPayParams {

    /**
     * An int, so only whole yuan; 0 when never set.
     */
    private int price;
    /**
     * Game coins the price buys; like price, 0 when never set.
     */
    private int coinNum;
    private String serverId;
    private String roleName;
    private String orderID;
    private String extension;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
