/*
 * Gson model of a paged group list, built the same way as the member list. The top-level data key
 * holds a GroupPage, and its own data key holds the Group rows. Each Group reports its membership
 * state for the current user as integer flags and exposes display fields such as name, description
 * and avatar URL.
 */
package br.com.valvoza.mobistar.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupsResponse {

    /**
     * Null when the reply lacks a data key, so check it before calling getItems.
     */
    @SerializedName("data")
    private GroupPage page;

    public GroupPage getPage() {
        return page;
    }

    public static class GroupPage {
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
        @SerializedName("data")
        private List<Group> items;
        @SerializedName("current_page")
        private int currentPage;

        public int getTotal(){
            return total;
        }

        public List<Group> getItems(){
            // A missing item list yields a new empty list on every call; items added to it are not
            // kept.
            return items == null? new ArrayList<>() : items;
        }
    }

    public static class Group {
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("is_joined")
        private int joined;
        @SerializedName("is_waiting_approval")
        private int waitingApproval;
        @SerializedName("is_admin")
        private int admin;
        @SerializedName("is_owner")
        private int owner;
        @SerializedName("total_member")
        private int totalMember;
        @SerializedName("user_id")
        private int userId;
        @SerializedName("avatar_url")
        private String avatarUrl;
        /**
         * Sent and stored as a string here, unlike the integer user and group ids.
         */
        @SerializedName("player_id")
        private String playerId;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("type")
        private String type;
        @SerializedName("description")
        private String description;
        @SerializedName("name")
        private String name;
        @SerializedName("id")
        private int groupId;

        public String getAvatarUrl(){
            return avatarUrl;
        }

        public String getDescription() {
            return description;
        }

        public int getGroupId(){
            return groupId;
        }

        public String getName() {
            return name;
        }

        public String getPlayerId() {
            return playerId;
        }

        /**
         * 0 when the key is missing, since Gson leaves int fields at their default.
         */
        public int getTotalMember() {
            return totalMember;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the raw flag rather than a boolean, so callers compare it themselves; 0 when the
         * key is missing.
         */
        public int isJoined() {
            return joined;
        }

        /**
         * Same raw int flag pattern as isJoined.
         */
        public int isOwner() {
            return owner;
        }

        public int isAdmin() {
            return admin;
        }

        public int isWaitingApproval() {
            return waitingApproval;
        }
    }
}
