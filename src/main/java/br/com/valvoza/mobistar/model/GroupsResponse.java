package br.com.valvoza.mobistar.model;

import e.f.d.y.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of groups, with the same paging fields as the clan member page.
 */
public class GroupsResponse {

    @c_2("data")
    private GroupPage page;

    public GroupPage getPage() {
        return page;
    }

    public static class GroupPage {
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
        private List<Group> items;
        @c_2("current_page")
        private int currentPage;

        public int getTotal(){
            return total;
        }

        public List<Group> getItems(){
            // When items is null this returns a fresh empty list, never null. Changes made to that
            // fallback list are not kept.
            return items == null? new ArrayList<>() : items;
        }
    }

    /**
     * The membership flags are ints, not booleans. playerId is a string here, while userId is an
     * int.
     */
    public static class Group {
        @c_2("updated_at")
        private String updatedAt;
        @c_2("created_at")
        private String createdAt;
        @c_2("is_joined")
        private int joined;
        @c_2("is_waiting_approval")
        private int waitingApproval;
        @c_2("is_admin")
        private int admin;
        @c_2("is_owner")
        private int owner;
        @c_2("total_member")
        private int totalMember;
        @c_2("user_id")
        private int userId;
        @c_2("avatar_url")
        private String avatarUrl;
        /**
         * This is a string, unlike the numeric ids in this class. Compare it as text.
         */
        @c_2("player_id")
        private String playerId;
        @c_2("avatar")
        private String avatar;
        @c_2("type")
        private String type;
        @c_2("description")
        private String description;
        @c_2("name")
        private String name;
        @c_2("id")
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

        public int getTotalMember() {
            return totalMember;
        }

        public String getType() {
            return type;
        }

        /**
         * These getters return the raw int flag despite their "is" names. Callers decide which
         * values count as true.
         */
        public int isJoined() {
            return joined;
        }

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
