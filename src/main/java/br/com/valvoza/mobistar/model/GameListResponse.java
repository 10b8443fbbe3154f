/*
 * Gson model of a game list reply: a success flag plus GameEntry rows. Each entry keeps most
 * server values as raw strings or integer flags. Its helper getters turn them into display or
 * numeric forms, falling back to an empty string or 0 instead of throwing when a value is missing
 * or malformed.
 */
package br.com.valvoza.mobistar.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GameListResponse {

    /**
     * Boxed, so it is null rather than false when the reply has no success key.
     */
    @SerializedName("success")
    private Boolean success;

    @SerializedName("games")
    private ArrayList<GameEntry> games;

    public ArrayList<GameEntry> getGames() {
        return games;
    }
    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ClassPojo [success = " + success+ ", games = " + games + "]";
    }

    public class GameEntry {

        @SerializedName("amount")
        private String amount;

        @SerializedName("is_point_prize")
        private int pointPrize;

        @SerializedName("is_money_prize")
        private int moneyPrize;

        @SerializedName("game_category")
        private String category;

        @SerializedName("is_played")
        private boolean played;

        @SerializedName("is_initiated")
        private boolean initiated;

        @SerializedName("game_promoter_logo")
        private String promoterLogo;

        @SerializedName("game_promoter")
        private String promoter;

        @SerializedName("id")
        private String gameId;

        @SerializedName("game_title")
        private String title;

        @SerializedName("type")
        private String type;

        @SerializedName("points")
        private String points;

        /**
         * A null title throws inside the try and yields ""; otherwise the title is trimmed and
         * prefixed, so "  Quiz " gives "#Quiz".
         */
        public String getHashTitle(){
            try{
                return "#"+title.trim();
            }catch(Exception e){
                return "";
            }
        }

        public String getPromoter(){
            return promoter;
        }

        public String getPromoterLogo() {
            return promoterLogo;
        }

        public String getTitle() {
            return title;
        }

        public String getGameId() {
            return gameId;
        }

        /**
         * Starts at 0 and keeps it when gameId is null or not a plain integer, so "12" gives 12
         * but "12a" or "" gives 0.
         */
        public int getGameIdNumber(){
            int gid = 0;

            try{
                if(gameId != null){
                    gid = Integer.parseInt(gameId);
                }
            }catch(Exception e){
            }

            return gid;
        }

        /**
         * Only the exact value 1 counts as a money prize; 0, 2 or a missing key all give false.
         */
        public boolean isMoneyPrize(){
            return moneyPrize == 1;
        }

        public String getPoints() {
            return points;
        }

        public String getType() {
            return type;
        }

        // 1 = random, 2 = open, 3 = timed, 0 = anything else
        public int getTypeCode(){
            int typeCode = 0;
            try{
                if(!TextUtils.isEmpty(type)){


                    // Trims and ignores case before comparing, so " Timed " maps to 3; a null or
                    // empty type skips the checks and stays 0.
                    if(type.trim().equalsIgnoreCase("random")){
                        typeCode = 1;
                    }else if(type.trim().equalsIgnoreCase("open")){
                        typeCode = 2;
                    }else if(type.trim().equalsIgnoreCase("timed")){
                        typeCode = 3;
                    }

                }
            }catch(Exception e){}
            return typeCode;
        }

        public boolean isInitiated(){
            return initiated;
        }

        public boolean isPlayed() {
            return played;
        }

        @Override
        public String toString() {
            return "ClassPojo [amount = " + amount + ", game_category = " + category + ", is_point_prize = " + pointPrize +", is_money_prize = " + moneyPrize +", id = " + gameId
                    + ", game_title = " + title + ", type = " + type + ", points = " + points +", is_played = " + played+ "]";
        }

        /**
         * Parses the raw amount string; null, decimal text such as "10.50" or digits with spaces
         * fall into the catch and give 0.
         */
        public int getAmountValue() {
            try{
                return Integer.parseInt(amount);
            }catch(Exception e){
                return 0;
            }
        }
    }

}
