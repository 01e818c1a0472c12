/*
 * Holds the amounts and card details of an order. Every money value is kept as a string as
 * received, so parsing and formatting are left to the caller. The class only stores and returns
 * values and contains no logic.
 */
package com.obdera.medfy.phone.shopping.bean;

/**
 * 订单金额信息
 */
public class CourseOrderInfo {
    private String sumCost;
    private String cardName;
    private String account;
    private String discountMoney;
    private String payMoney;
    private String zk;
    private String agio;
    private String cardBalance;
    /**
     * Number of courses in the order that a study card cannot pay for; 0 when never set.
     */
    private int notSupportStudyCardCourses;
    private int orderType;

    public String getSumCost() {
        return sumCost;
    }

    public void setSumCost(String sumCost) {
        this.sumCost = sumCost;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    /** 应付金额 */
    public String getOrderMoney() {
        // Returns the payMoney field, which is written through setPayMoney; the class has no field
        // named orderMoney.
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getZk() {
        return zk;
    }

    public void setZk(String zk) {
        this.zk = zk;
    }

    public String getAgio() {
        return agio;
    }

    public void setAgio(String agio) {
        this.agio = agio;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public int getNotSupportStudyCardCourses() {
        return notSupportStudyCardCourses;
    }

    public void setNotSupportStudyCardCourses(int notSupportStudyCardCourses) {
        this.notSupportStudyCardCourses = notSupportStudyCardCourses;
    }

    public int getOrderType() {
        return orderType;
    }
}
