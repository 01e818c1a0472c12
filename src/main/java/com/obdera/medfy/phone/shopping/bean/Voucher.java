/*
 * Serializable bean for one voucher, with its price kept as a string. It holds two separate
 * selection values, the boolean selected and the integer selectedFlag. The class never keeps these
 * two values in step with each other.
 */
package com.obdera.medfy.phone.shopping.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Voucher implements Serializable {
    private int voucherId;
    private String voucherName;
    private String price;
    private boolean selected;
    /** 1 使用，0 不使用 */
    private int selectedFlag;

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIsUse() {
        // Returns selectedFlag, the 1 or 0 use marker, not the boolean from isSelected.
        return selectedFlag;
    }

    public void setSelectedFlag(int selectedFlag) {
        this.selectedFlag = selectedFlag;
    }
}
