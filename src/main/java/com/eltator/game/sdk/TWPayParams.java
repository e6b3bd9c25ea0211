/*
 * Carries one purchase from the game into the SDK's pay flow and on to the pay dialog. The game
 * fills the product, role and server fields. TwConnectSDK.payV2 checks the login and passes the
 * object to order creation. getOrderSuccess then writes the server's order id and voucher list
 * into the same instance and puts it, as a Serializable, into the PayDialog arguments under
 * "TWPayParams". Each @SerializedName fixes the JSON key of its field, so renaming a Java field
 * keeps the wire format, while editing an annotation changes it.
 */
package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.TWOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** What the game pays for, plus what the SDK adds to it: the order id and vouchers from the server, the chosen voucher, the Huabei flag and the notify address. */
public class TWPayParams implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back, so it stays fixed for
     * as long as serialized forms must remain readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until getOrderSuccess copies in the server's order id. An empty id there ends the
     * payment with result 11 instead of opening the dialog.
     */
    @SerializedName("order_id")
    private String orderID;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("product_desc")
    private String productDesc;
    /**
     * Gson leaves primitive fields at their defaults when a key is absent, so a missing "price"
     * reads as 0.0 and a missing "buy_num" or "coin_num" as 0, never as null.
     */
    @SerializedName("price")
    private float price;
    @SerializedName("buy_num")
    private int buyNum;
    @SerializedName("coin_num")
    private int coinNum;
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("server_name")
    private String serverName;
    @SerializedName("role_id")
    private String roleId;
    @SerializedName("role_name")
    private String roleName;
    /**
     * An int here, while TWUserExtraData keeps "role_level" as a String, so the same key has a
     * different JSON type in the two classes.
     */
    @SerializedName("role_level")
    private int roleLevel;
    @SerializedName("vip")
    private String vip;
    @SerializedName("extension")
    private String extension;
    @SerializedName("voucher_code")
    private String voucherCode;
    /**
     * Filled from the order result, not by the game, and holds whatever list that result returned,
     * possibly null.
     */
    @SerializedName("voucher")
    private List<TWOrder.VoucherBean> voucher;
    /**
     * A missing "hb" key deserializes as false.
     */
    @SerializedName("hb")
    private boolean hb;
    @SerializedName("pay_notify_url")
    private String payNotifyUrl;

    public String getOrderID() {
        return orderID;
    }

    /**
     * Called by getOrderSuccess once the order exists. The id is then recorded on the "pay" Boom
     * event.
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Read by payV2 for the "order" Boom event before the order is created.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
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

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public List<TWOrder.VoucherBean> getVoucher() {
        return voucher;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getVoucher.
     */
    public void setVoucher(List<TWOrder.VoucherBean> voucher) {
        this.voucher = voucher;
    }

    public boolean isHb() {
        return hb;
    }

    public void setHb(boolean hb) {
        this.hb = hb;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }
}
