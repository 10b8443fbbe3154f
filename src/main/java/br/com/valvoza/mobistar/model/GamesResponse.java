/*
 * Gson model of a games reply whose Game rows double as carousel items, since both the wrapper and
 * Game extend CarouselItem. Game mostly exposes server fields as sent, including integer flags for
 * battle, private and special games. Its two date methods parse the schedule string, which carries
 * a numeric zone offset, and format it for display. Both return null when the schedule is missing
 * or unreadable.
 */
package br.com.valvoza.mobistar.model;

import android.text.format.DateUtils;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.carouselview.CarouselItem;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GamesResponse extends CarouselItem {

    @SerializedName("success")
    private boolean success;
    /**
     * Null when the reply has no games key; getGames returns it unchanged.
     */
    @SerializedName("games")
    private ArrayList<Game> games;

    public ArrayList<Game> getGames() {
        return games;
    }


    public static class Game extends CarouselItem {
        @SerializedName("id")
        private int gameId;
        @SerializedName("game_cover")
        private String cover;
        @SerializedName("game_promoter")
        private String promoter;
        @SerializedName("game_title")
        private String title;
        @SerializedName("game_category")
        private String category;
        @SerializedName("is_game_verified")
        private boolean verified;
        @SerializedName("is_battle_game")
        private int battleGame;
        @SerializedName("winner_count")
        private int winnerCount;
        @SerializedName("schedule")
        private String schedule;
        @SerializedName("is_game_private")
        private int privateGame;
        @SerializedName("live")
        private int live;
        @SerializedName("amount")
        private int amount;
        @SerializedName("is_special_game")
        private int specialGame;
        @SerializedName("player_limit")
        private int playerLimit;
        @SerializedName("points")
        private int points;
        @SerializedName("player_joined")
        private int playerJoined;
        @SerializedName("selected_teamname")
        private String selectedTeamName;
        private boolean finished;

        public int getAmount(){
            return amount;
        }

        public String getCover() {
            return cover;
        }

        public String getPromoter() {
            return promoter;
        }

        public String getTitle() {
            return title;
        }

        public int getGameId() {
            return gameId;
        }

        public int getBattleFlag(){
            return battleGame;
        }

        public int getPrivateFlag(){
            return privateGame;
        }

        public boolean isVerified(){
            return verified;
        }

        public int getSpecialFlag(){
            return specialGame;
        }

        public int getPlayerJoined(){
            return playerJoined;
        }

        public int getPlayerLimit(){
            return playerLimit;
        }

        public int getPoints() {
            return points;
        }

        public String getSchedule() {
            return schedule;
        }

        /**
         * Null becomes "" and any other value is trimmed, so " Red " gives "Red".
         */
        public String getSelectedTeamName() {
            try {
                return selectedTeamName != null ? selectedTeamName.trim() : "";
            }catch(Exception e){
                return "";
            }
        }

        public int getWinnerCount() {
            return winnerCount;
        }

        public boolean isFinished(){
            return finished;
        }

        public String getFormattedDate(){

            // Z in the pattern expects a numeric zone offset after the seconds; a schedule in
            // another shape fails to parse.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            Date date = null;
            try {
                // A null or malformed schedule throws here and is printed, which leaves date null
                // so the method returns null.
                date = formatter.parse(schedule);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (date == null) {
                return null;
            }

            // DateUtils.isToday compares against the device's current day, so the labels follow
            // the device clock and zone.
            if (DateUtils.isToday(date.getTime())) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                format.setTimeZone(TimeZone.getDefault());

                // Reads the tr_today string through the app context, so App must already hold a
                // context.
                return String.format("%1$s -  %2$s", App.getAppContext().getString(R.string.tr_today), format.format(date));
            } else {

                // For a game at 20:30 tomorrow, stepping back one day lands on today, so the
                // tomorrow label is used with 20:30; a game two days out lands on tomorrow and
                // falls through.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                // the day before the game is today, so the game is tomorrow
                cal.add(Calendar.DATE, -1);
                if (DateUtils.isToday(cal.getTime().getTime())) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    format.setTimeZone(TimeZone.getDefault());
                    return String.format("%1$s - %2$s", App.getAppContext().getString(R.string.tr_tomorrow), format.format(date));
                }

                // No locale is given, so MMM prints the month abbreviation in the device's default
                // language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM - HH:mm");

                return sdf.format(date);
            }
        }

        public String getFormattedDateTime() {

            // Same parse as getFormattedDate, but the output is always a full numeric date and
            // time with no today or tomorrow label.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            Date date = null;
            try {
                date = formatter.parse(schedule);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(date == null){
                return null;
            }

            // HH counts hours 0 to 23, so a game at midnight prints as 00:00.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return sdf.format(date);
        }
    }
}
