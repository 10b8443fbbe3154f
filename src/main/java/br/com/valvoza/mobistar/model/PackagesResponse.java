package br.com.valvoza.mobistar.model;

import e.f.d.y.c_2;

import java.util.ArrayList;

/**
 * Lists the packages on offer. The list itself is null if the response has no data.
 */
public class PackagesResponse{
    @c_2("data")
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

    /**
     * Every field, including the flags and the price, is kept as a string.
     */
    public class PackageItem {
        @c_2("price")
        private String price;

        @c_2("index")
        private String index;

        @c_2("name")
        private String name;

        @c_2("is_subscribed")
        private String subscribed;

        @c_2("features")
        private String features;

        @c_2("updated_at")
        private String updatedAt;

        @c_2("description")
        private String description;

        @c_2("created_at")
        private String createdAt;

        @c_2("image")
        private String image;

        @c_2("deleted_at")
        private String deletedAt;

        @c_2("id")
        private String packageId;

        @c_2("image_url")
        private String imageUrl;

        @c_2("is_published")
        private String published;

        @c_2("slug")
        private String slug;

        @c_2("purchase_limit")
        private String purchaseLimit;

        @c_2("discount")
        private String discount;

        @c_2("product_id")
        private String productId;

        @c_2("month")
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

        /**
         * Only a value that parses to exactly 1 counts. "1" gives true, while "true", "yes", null
         * or "" give false.
         */
        public boolean isSubscribed(){
            boolean subscribed = false;
            try{
                subscribed = Integer.parseInt(this.subscribed) == 1;
            }catch(Exception e){}
            return subscribed;
        }

        /**
         * Stores the raw string that isSubscribed reads back, so pass "1" to mark the package
         * subscribed.
         */
        public void setSubscribed(String s){
            this.subscribed = s;
        }
    }
}
