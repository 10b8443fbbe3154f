/*
 * Gson model of the purchasable packages list, where every package field, numbers and flags
 * included, is kept as a raw string. The only derived value is the subscription flag, which
 * isSubscribed parses and setSubscribed overwrites.
 */
package br.com.valvoza.mobistar.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PackagesResponse{
    /**
     * Null when the reply has no data key; getPackages passes it through as is.
     */
    @SerializedName("data")
    private ArrayList<PackageItem> packages;

    public ArrayList<PackageItem> getPackages() {
        return packages;
    }

    @Override
    public String toString() {
        return "PackagesResponse{" +
                "data=" + packages +
                '}';
    }

    public class PackageItem {
        @SerializedName("price")
        private String price;

        @SerializedName("index")
        private String index;

        @SerializedName("name")
        private String name;

        /**
         * Stored as text such as "1"; read it through isSubscribed.
         */
        @SerializedName("is_subscribed")
        private String subscribed;

        @SerializedName("features")
        private String features;

        @SerializedName("updated_at")
        private String updatedAt;

        @SerializedName("description")
        private String description;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("image")
        private String image;

        @SerializedName("deleted_at")
        private String deletedAt;

        @SerializedName("id")
        private String packageId;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("is_published")
        private String published;

        @SerializedName("slug")
        private String slug;

        @SerializedName("purchase_limit")
        private String purchaseLimit;

        @SerializedName("discount")
        private String discount;

        @SerializedName("product_id")
        private String productId;

        @SerializedName("month")
        private String month;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public String getProductId() {
            return productId;
        }

        public boolean isSubscribed(){
            boolean subscribed = false;
            try{
                // Only text that parses to exactly 1 counts, so "1" gives true, while "0", null,
                // "true" or " 1" with a space all give false.
                subscribed = Integer.parseInt(this.subscribed) == 1;
            }catch(Exception e){}
            return subscribed;
        }

        /**
         * Stores the raw string that isSubscribed parses, so pass "1" to mark the package
         * subscribed.
         */
        public void setSubscribed(String s){
            this.subscribed = s;
        }
    }
}
