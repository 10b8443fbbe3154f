/*
 * Holds the fixed data of one home carousel card. It subclasses CarouselItem so it can sit in the
 * same carousel as other item types. All values come in through the constructor and are only read
 * back afterwards.
 */
package br.com.valvoza.mobistar.model;

import java.util.ArrayList;

import br.com.valvoza.mobistar.activities.home.carouselview.CarouselItem;
import br.com.valvoza.mobistar.utils.recyclerviewpager.BannerItem;

public class CarouselCard extends CarouselItem {
    int id;
    String name;
    String description;
    int iconRes;
    String backgroundColor;
    String highlightText;
    String boldText;
    ArrayList<BannerItem> items;


    /**
     * Stores every argument as given, with no null checks; items is kept by reference, so later
     * changes to that list show through getItems.
     */
    public CarouselCard(int id, String name, String description, int iconRes, String backgroundColor, String highlightText, String boldText, ArrayList<BannerItem> items) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
        this.backgroundColor = backgroundColor;
        this.highlightText = highlightText;
        this.boldText = boldText;
        this.items = items;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the description argument; there is no separate subtitle field.
     */
    public String getSubtitle() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ArrayList<BannerItem> getItems() {
        return items;
    }

    public String getBoldText() {
        return boldText;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
