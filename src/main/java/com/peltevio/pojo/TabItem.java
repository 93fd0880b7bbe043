/*
 * Holds one line item on a tab, persisted by Realm and filled from JSON by Gson, with tab_id and
 * payment_id linking it to its tab and to a payment. Its state integer drives the isOpen, isLocked
 * and isPaid checks, whose codes 0, 1 and 2 are private here and differ from Tab's status codes,
 * where open is 1.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class TabItem extends RealmObject {

    /**
     * Any state outside these three makes every predicate below return false.
     */
    private static final int TAB_ITEM_OPEN = 0;
    private static final int TAB_ITEM_LOCKED = 1;
    private static final int TAB_ITEM_PAID = 2;

    private Integer id;
    @SerializedName(value = "tab_id")
    private Integer tabId;
    private String name;
    private Double price;
    private Integer quantity;
    private Integer state;
    @SerializedName(value = "payment_id")
    private Integer paymentId;

    /**
     * Linked Payment held alongside paymentId; the two are set separately and not checked against
     * each other.
     */
    public Payment payment;

    public static final String PAYMENT_ID = "payment_id";
    public static final String TAB_ID = "tab_id";

    public TabItem() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTabId() {
        return tabId;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Integer paymentId) {
        this.paymentId = paymentId;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }


    /**
     * getState().equals boxes the int constant and compares by value, so a state of 1 gives true;
     * a null state throws NullPointerException rather than returning false.
     */
    public Boolean isLocked(){
        if(getState().equals(TAB_ITEM_LOCKED)){
            return true;
        }
        return false;
    }

    public Boolean isOpen(){
        if(getState().equals(TAB_ITEM_OPEN)){
            return true;
        }
        return false;
    }

    public Boolean isPaid(){
        if(getState().equals(TAB_ITEM_PAID)){
            return true;
        }
        return false;
    }
}
