/*
 * Gson model of a paged clan member list. The top-level data key holds a MemberPage, whose own
 * data key holds the ClanMember rows, and each row nests a MemberPlayer with the player's public
 * profile. Callers go from the response to getPage to getItems, then to getPlayer for display
 * fields.
 */
package br.com.valvoza.mobistar.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClanMembersResponse {

    /**
     * Null when the response has no data key, so check getPage before reading items.
     */
    @SerializedName("data")
    private MemberPage page;

    public MemberPage getPage() {
        return page;
    }

    public static class MemberPage {
        @SerializedName("total")
        private int total;
        @SerializedName("to")
        private int to;
        @SerializedName("per_page")
        private int perPage;
        @SerializedName("path")
        private String path;
        @SerializedName("last_page_url")
        private String lastPageUrl;
        @SerializedName("last_page")
        private int lastPage;
        @SerializedName("from")
        private int from;
        @SerializedName("first_page_url")
        private String firstPageUrl;
        /**
         * Gson leaves this null when the key is missing or null, which getItems covers.
         */
        @SerializedName("data")
        private List<ClanMember> items;
        @SerializedName("current_page")
        private int currentPage;

        public int getTotal() {
            return total;
        }

        /**
         * Returns a fresh empty list when items is null, so callers can loop without a null check;
         * adding to that fallback list does not change the page.
         */
        public List<ClanMember> getItems(){
            return items == null? new ArrayList<>(): items;
        }
    }

    public static class ClanMember {
        /**
         * The approval and ban flags arrive as integers rather than booleans.
         */
        @SerializedName("is_approved")
        private int approved;
        @SerializedName("player_id")
        private int playerId;
        @SerializedName("id")
        private int memberId;
        @SerializedName("is_banned")
        private int banned;
        @SerializedName("role")
        private String role;
        @SerializedName("clan_id")
        private int clanId;
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("created_at")
        private String createdAt;
        /**
         * Null when the row has no player object, so guard the result of getPlayer.
         */
        @SerializedName("player")
        private MemberPlayer player;

        public int getPlayerId() {
            return playerId;
        }

        public int getClanId() {
            return clanId;
        }

        public int getMemberId(){
            return memberId;
        }

        public String getRole() {
            return role;
        }

        public MemberPlayer getPlayer(){
            return player;
        }
    }

    public static class MemberPlayer {
        /**
         * The point totals are kept as strings exactly as sent, so parse them before doing
         * arithmetic.
         */
        @SerializedName("total_point")
        private String totalPoint;
        @SerializedName("total")
        private String total;
        @SerializedName("total_weekly")
        private String totalWeekly;
        @SerializedName("id")
        private int id;
        @SerializedName("username")
        private String username;
        @SerializedName("avatar")
        private String avatar;

        public String getTotalPoint() {
            return totalPoint;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
