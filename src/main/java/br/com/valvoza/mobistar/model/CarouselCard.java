package br.com.valvoza.mobistar.model;

import java.util.ArrayList;

import br.com.valvoza.mobistar.activities.home.carouselview.CarouselItem;
import br.com.valvoza.mobistar.utils.recyclerviewpager.BannerItem;

/**
 * A carousel entry built from plain values, not from JSON.
 */
public class CarouselCard extends CarouselItem {
    int id;
    String name;
    String description;
    int count;
    String iconUrl;
    String link;
    String category;
    ArrayList<BannerItem> items;


    /**
     * The items list is kept by reference, not copied. Later changes the caller makes to it show
     * up in getItems.
     */
    public CarouselCard(int id, String name, String description, int count, String iconUrl, String link, String category, ArrayList<BannerItem> items) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.count = count;
        this.iconUrl = iconUrl;
        this.link = link;
        this.category = category;
        this.items = items;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The subtitle shown is the description passed in.
     */
    public String getSubtitle() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<BannerItem> getItems() {
        return items;
    }

    public String getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
