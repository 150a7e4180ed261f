package com.drasaza.market.ui;

/**
 * A row of two texts: a search suggestion (name and its index in the list) or a VIP price row
 * (level and price).
 */
public class Suggestion {
    private String name;
    private String index;
    private String level;
    private String price;

    public Suggestion() {
    }

    public Suggestion(String level, String price) {
        this.level = level;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getLevel() {
        return level;
    }

    public String getPrice() {
        return price;
    }
}
