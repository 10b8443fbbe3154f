/*
 * Holds the event-name strings used for analytics and sends events to Amplitude. logEvent copies
 * every bundle entry into a JSON object as a string. It then sets the Amplitude user id from the
 * player stored in preferences and logs the event with those properties. Because the user id is
 * set again on each call, events follow whichever player is currently stored.
 */
package br.com.valvoza.mobistar.utils;

import android.os.Bundle;

import br.com.valvoza.mobistar.helpers.MobistarUtils;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvents {

    public static String comeToLiveShowScreen = "comes_to_live_show_screen";
    public static String exitFromLiveShowScreen = "exit_from_live_show_screen";
    public static String socketOpeningTilesTime = "socket_opening_tiles_time";
    public static String socketPlayGame = "socket_play_game";
    public static String socketPausedGame = "called_socket_pause_game";
    public static String calledSocketSocketExists = "called_socket_socket_exists";
    public static String calledSocketCorrect = "called_socket_correct";
    public static String calledSocketWinners = "called_socket_winners";
    public static String calledSocketWinnersPopup = "called_socket_winners_popup";
    public static String calledSocketEnd = "called_socket_end";
    public static String calledSocketLife = "called_socket_life";
    public static String displayedExtraLifePopup = "displayed_extra_life_popup";
    public static String displayedEliminatedPopup = "displayed_eliminated_popup";
    public static String displayedBattleGameWinnerPopup = "displayed_battle_game_winner_popup";
    public static String displayedWinnerPopup = "displayed_winner_popup";
    public static String displayedWatchingOnlyPopup = "displayed_watching_only_popup";
    public static String calledSocketLifeUsed = "called_socket_life_used";

    public static void logEvent(String event, Bundle bundle) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (bundle != null) {
                // Every value must be non-null, because toString is called on each; numbers and
                // booleans therefore arrive as text, e.g. 3 becomes "3".
                for (String s : bundle.keySet()) {
                    jsonObject.put(s, bundle.get(s).toString());
                }
            }
            // The stored player's numeric id, as a string, becomes the Amplitude user id before
            // each event.
            Amplitude.getInstance().setUserId(String.valueOf(MobistarUtils.loadPlayerFromPrefs().id));
            Amplitude.getInstance().logEvent(event, jsonObject);
        } catch (JSONException e) {
            // Only JSON errors are caught here, and in that case the event is not logged.
            e.printStackTrace();
        }
    }
}
