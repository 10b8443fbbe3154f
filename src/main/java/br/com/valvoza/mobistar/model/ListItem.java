/*
 * Holds a simple list row made of an id, a title, a subtitle and an icon URL.
 */
package br.com.valvoza.mobistar.model;

import android.text.TextUtils;

public class ListItem {

    String iconUrl;
    String subtitle;
    String title;
    int id;

    public ListItem(int id, String title, String subtitle, String iconUrl, String moreInfo){
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.iconUrl = iconUrl;
    }

    public int getId(){
        return id;

    }

    /**
     * Null or empty gives ""; other values come back trimmed, and the title and subtitle getters
     * follow the same rule.
     */
    public String getIconUrl() {
        return !TextUtils.isEmpty(iconUrl) ? iconUrl.trim() : "";
    }

    public String getSubtitle() {
        return !TextUtils.isEmpty(subtitle) ? subtitle.trim() : "";
    }

    public String getTitle() {
        return !TextUtils.isEmpty(title) ? title.trim() : "";
    }
}
