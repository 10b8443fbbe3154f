package br.com.valvoza.mobistar.model;

import e.f.d.y.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of clan members. The paging fields (total, from, to, per_page, last_page and the page
 * urls) describe where this page sits in the full list.
 */
public class ClanMembersResponse {

    @c_2("data")
    private MemberPage page;

    public MemberPage getPage() {
        return page;
    }

    /**
     * total counts all members across pages. items holds only this page.
     */
    public static class MemberPage {
        @c_2("total")
        private int total;
        @c_2("to")
        private int to;
        @c_2("per_page")
        private int perPage;
        @c_2("path")
        private String path;
        @c_2("last_page_url")
        private String lastPageUrl;
        @c_2("last_page")
        private int lastPage;
        @c_2("from")
        private int from;
        @c_2("first_page_url")
        private String firstPageUrl;
        @c_2("data")
        private List<ClanMember> items;
        @c_2("current_page")
        private int currentPage;

        public int getTotal() {
            return total;
        }

        public List<ClanMember> getItems(){
            // Callers can iterate without a null check. When items is null, this is a fresh empty
            // list on every call, so anything added to it is lost.
            return items == null? new ArrayList<>(): items;
        }
    }

    /**
     * is_approved and is_banned are kept as int flags, not booleans, so callers must compare them
     * against numbers.
     */
    public static class ClanMember {
        @c_2("is_approved")
        private int approved;
        @c_2("player_id")
        private int playerId;
        @c_2("id")
        private int memberId;
        @c_2("is_banned")
        private int banned;
        @c_2("role")
        private String role;
        @c_2("clan_id")
        private int clanId;
        @c_2("updated_at")
        private String updatedAt;
        @c_2("created_at")
        private String createdAt;
        /**
         * This is the nested player record. It may be null if the page omits it.
         */
        @c_2("player")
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

    /**
     * The point totals are kept as strings. Callers that need numbers must parse them and handle
     * bad input themselves.
     */
    public static class MemberPlayer {
        @c_2("total_point")
        private String totalPoint;
        @c_2("total")
        private String total;
        @c_2("total_weekly")
        private String totalWeekly;
        @c_2("id")
        private int id;
        @c_2("username")
        private String username;
        @c_2("avatar")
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
