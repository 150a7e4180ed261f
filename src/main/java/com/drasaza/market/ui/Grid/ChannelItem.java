package com.drasaza.market.ui.Grid;

/**
 * One home channel (a category tab): its type id, name, place in the order and whether the user
 * shows it (selected 1) or keeps it among the others (0). Id 999 is the "更多" entry.
 */
public class ChannelItem {
    public long id;
    private String name;
    private long orderId;
    private Integer selected;

    public ChannelItem() {
    }

    public ChannelItem(long id, String name, long orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = Integer.valueOf(selected);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
