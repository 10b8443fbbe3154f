/*
 * Holds one banner's image link, which SponsorBannerAdapter reads when binding a row.
 */
package br.com.valvoza.mobistar.utils.recyclerviewpager;

public class BannerItem {

    String imageUrl;

    public BannerItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
