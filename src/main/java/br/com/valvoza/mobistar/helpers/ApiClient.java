/*
 * Builds each API request from its arguments, mostly as a string map that carries the device
 * language, and gets the Retrofit call by casting the activity's application to App and asking its
 * API object. executeRequest, or executeRequestWithFallback for the home games, enqueues the call
 * through ApiCallHandler. A 200 body becomes a JSONObject for ApiCallback.onSuccess, and any other
 * outcome becomes ApiCallback.onError with a status code and messages. A 401 starts a session
 * refresh keyed by the current player's id. The static reauthInProgress and replaysAfterReauth,
 * shared by both paths, make later 401s wait for that refresh. A stored token leads to a retry of
 * a clone of the failed call; a refresh that fails on the network, answers 401 or returns no
 * readable token logs the player out.
 */
package br.com.valvoza.mobistar.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.model.GameListResponse;
import br.com.valvoza.mobistar.api.ApiCallHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Static helpers for the REST API calls.
 * Each method builds the request parameters and enqueues the call through
 * {@link ApiCallHandler}; a 401 response triggers a token refresh and a retry.
 */
public class ApiClient {
    /**
     * Parameter names shared by most builders; loadTopPlayers, unlockGame and sendVerificationSms
     * write the same names as literals instead.
     */
    private static String langKey = "lang";
    private static String pageKey = "page";
    private static String limitKey = "limit";
    /**
     * True from the start of a token refresh until its response or failure arrives. While it is
     * set, further 401 responses start no refresh; their calls wait in replaysAfterReauth.
     */
    private static Boolean reauthInProgress = false;
    /**
     * Replays of the calls that got a 401 while a refresh was running. A refresh that stores a new
     * token, or answers an error other than 401, runs them; the next refresh drops those left by
     * one that logged out.
     */
    private static final List<Runnable> replaysAfterReauth = new ArrayList<>();

    /**
     * Sends the channel fields and email through the API's verifyCode call; unlike most builders
     * here it adds no lang parameter.
     */
    public static void linkAccountChannel(Activity activity, String channelType,String channelId, String channelVerification,String email, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("channel_type", channelType);
        parameters.put("channel_id", channelId);
        parameters.put("channel_verification", channelVerification);
        parameters.put("email", email);
        executeRequest(activity,  ((App) activity.getApplication()).getApi().verifyCode(parameters), callback);
    }
    public static void startTimedGame(Activity activity, String gameId, String playerGameId, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put("game_id", gameId);
        // The type "timed" marks this start, and playerGameId goes under player_game_id.
        parameters.put("type", "timed");
        // finishTimedGame sends the same player_game_id field again.
        parameters.put("player_game_id", playerGameId);
        executeRequest(activity, ((App) activity.getApplication()).getApi().startTimedGame(parameters), callback);
    }
    /**
     * Builds a multipart request in which every text field is its own part and the avatar part is
     * optional.
     */
    public static void createClan(Activity activity, File file, String name, String description,
                                  String type, final ApiCallback callback) {
        MultipartBody.Part body = null;
        // The avatar part is attached only for a non-null file that exists. Otherwise createClan
        // receives null for it.
        if (file != null && file.exists()) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            body = MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);
        }
        // Every part, even the plain text ones, is labelled multipart/form-data; the API method
        // receives them in the order name, description, language, type, avatar.
        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody descBody = RequestBody.create(MediaType.parse("multipart/form-data"), description);
        RequestBody langBody = RequestBody.create(MediaType.parse("multipart/form-data"), currentLanguage());
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), type);

        executeRequest(activity, ((App) activity.getApplication()).getApi().createClan(nameBody, descBody, langBody, typeBody, body), callback);
    }
    /**
     * Sends the game code, an optional password and lang through the API's unlockGame call.
     */
    public static void unlockGame(Activity activity, String code, String password, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("code", code);
        // TextUtils.isEmpty is true for null and for "", so in either case the request carries
        // only code and lang.
        if (!TextUtils.isEmpty(password)) {
            parameters.put("password", password);
        }

        parameters.put("lang", currentLanguage());
        executeRequest( activity ,  ((App) activity.getApplication()).getApi().unlockGame(parameters), callback);
    }


    /**
     * The profile fields are sent through the API's updateProfile call, together with the
     * attribution values saved in preferences.
     */
    public static void registerUser(Activity activity, String username, String country, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put("username", username);
        parameters.put("country", country);
        // Attribution is read from the "mobiStar" preferences, and a missing key yields "". Any
        // exception is only logged, so the request is still sent with username, country and lang.
        try{
            SharedPreferences attributionDetails = activity.getSharedPreferences("mobiStar", Context.MODE_PRIVATE);
            parameters.put("referral", attributionDetails.getString("referral_code", ""));
            // The key "Source" keeps its capital S both as preference key and as parameter name.
            parameters.put("Source", attributionDetails.getString("Source", ""));
        } catch (Exception ex){
            ex.printStackTrace();
        }
        executeRequest(activity, ((App) activity.getApplication()).getApi().updateProfile(parameters), callback);
    }

    /**
     * Needs only the language; the options come back as JSON through callback.onSuccess.
     */
    public static void loadCashoutOptions(Activity activity,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getCashoutOptions(parameters), callback);
    }
    /**
     * The clan id goes to the API method directly, so this request carries no lang parameter.
     */
    public static void deleteClan(Activity activity,  String id, final ApiCallback callback){
        executeRequest(activity, ((App) activity.getApplication()).getApi().deleteClan(id), callback);
    }

    /**
     * Sends the code through the API's getReferral call.
     */
    public static void redeemCode(Activity activity,  String code, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("code", code);
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getReferral(parameters), callback);
    }

    /**
     * As in deleteClan, the id is the only argument and no lang is sent.
     */
    public static void deleteClanMember(Activity activity, String id, final ApiCallback callback){
        executeRequest(activity, ((App) activity.getApplication()).getApi().deleteClanMember(id), callback);
    }

    /**
     * Starts the one refresh that concurrent 401s share. The flag stops executeRequest from
     * starting another, and clearing the list drops replays left by an earlier refresh. call must
     * be a fresh clone, since it is executed again on success.
     */
    private static void refreshTokenThenExecute(Activity activity, final Call<String> call, final ApiCallback callback) {
        reauthInProgress = true;
        replaysAfterReauth.clear();

        Map<String, String> parameters = new HashMap<>();
        // With no current player the refresh is still sent, with player_id "0".
        parameters.put("player_id", String.valueOf(MobistarUtils.getCurrentPlayer() == null ? 0 : MobistarUtils.getCurrentPlayer().id));

        Call<String> refreshCall = ((App) activity.getApplication()).getApi().refreshSession(parameters);

        // The refresh goes through ApiCallHandler directly rather than executeRequest, so a 401 on
        // the refresh itself starts no nested refresh and ends in the logout below.
        new ApiCallHandler<String>(activity).enqueue(refreshCall, new ApiCallHandler.ResultListener() {
            @Override
            public void onSuccess(Object response) {
                // Cleared before any branch, so a 401 that arrives after this point starts a new
                // refresh instead of queueing behind one that has ended.
                reauthInProgress = false;
                Response<String> tknResponse = (Response<String>) response;
                // Only a 200 whose JSON body holds "token" counts as success. A 200 whose body
                // fails to parse leaves the try and reaches the logout below.
                if (tknResponse.code() == HttpURLConnection.HTTP_OK) {
                    String token;
                    try {
                        token = new JSONObject(tknResponse.body()).getString("token");
                        // The token is set on the current player object and written back through
                        // setCurrentPlayer before the retry and the replays are started.
                        MobistarUtils.getCurrentPlayer().token = token;
                        MobistarUtils.setCurrentPlayer(MobistarUtils.getCurrentPlayer());

                        // Retry the original request with the new token
                        executeRequest(activity, call, callback);
                        // The failed call is retried first, then the waiting calls, each through
                        // its own clone.
                        replayAfterReauth();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tknResponse.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A refresh answered with any code other than 200 or 401 is reported to the
                    // caller, with no logout; the calls that waited for it are replayed and so
                    // report it in turn.
                    callback.onError(tknResponse.code(), new String[]{tknResponse.message()});
                    replayAfterReauth();
                    return;
                }

                // Reached for a 401 from the refresh or for a 200 without a readable token. The
                // waiting replays are not run, and the original callback gets no onError.
                MobistarUtils.logout();
            }

            @Override
            public void onError(String message) {
                // A transport failure of the refresh also logs out, and the caller's callback is
                // never called.
                reauthInProgress = false;
                MobistarUtils.logout();
            }
        });
    }

    /**
     * Same steps as refreshTokenThenExecute, except that the retry goes back through
     * executeRequestWithFallback. A second 401 on the retried home request therefore takes this
     * path again. It shares the flag and the replay list, so calls queued by either path are
     * replayed after a refresh started by either.
     */
    private static void refreshTokenThenExecuteFallback(Activity activity, final Call<String> call, final ApiCallback callback) {
        reauthInProgress = true;
        replaysAfterReauth.clear();

        Map<String, String> params = new HashMap<>();
        params.put("player_id", String.valueOf(MobistarUtils.getCurrentPlayer() == null ? 0 : MobistarUtils.getCurrentPlayer().id));

        Call<String> refreshCall = ((App) activity.getApplication()).getApi().refreshSession(params);
        // Like the main refresh, this one bypasses executeRequest so its own 401 cannot start a
        // nested refresh.
        new ApiCallHandler<String>(activity).enqueue(refreshCall, new ApiCallHandler.ResultListener() {
            @Override
            public void onSuccess(Object response) {
                reauthInProgress = false;
                Response<String> tknResponse = (Response<String>) response;
                if (tknResponse.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        String token = new JSONObject(tknResponse.body()).getString("token");
                        MobistarUtils.getCurrentPlayer().token = token;
                        MobistarUtils.setCurrentPlayer(MobistarUtils.getCurrentPlayer());
                        executeRequestWithFallback(activity, call, callback);
                        replayAfterReauth();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tknResponse.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.onError(tknResponse.code(), new String[]{tknResponse.message()});
                    replayAfterReauth();
                    return;
                }

                // A 401 from the refresh or an unreadable token logs out here too, without running
                // the replays or calling the callback.
                MobistarUtils.logout();
            }

            @Override
            public void onError(String message) {
                reauthInProgress = false;
                MobistarUtils.logout();
            }
        });
    }

    /**
     * Runs the replays of the calls that waited for the refresh that has just stored a new token.
     */
    private static void replayAfterReauth() {
        // Each replay clones its call and enqueues it again. The list is emptied only after the
        // loop, so each waiting call is replayed once per refresh.
        for (Runnable replay : replaysAfterReauth) {
            replay.run();
        }
        replaysAfterReauth.clear();
    }
    /**
     * isApproved is sent as given, and the member is addressed by memberId outside the parameter
     * map.
     */
    public static void updateClanMemberStatus(Activity activity, String memberId, String isApproved, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("is_approved", isApproved);
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().updateClanMemberApproval(memberId, parameters), callback);
    }

    public static void requestClanMembership(Activity activity, String clanId, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("clan_id", clanId);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().requestClanMembership(parameters), callback);
    }

    /**
     * Asks for pages of 15 clans matching keyword, newest first by created_at; page is the
     * caller's page number as a string.
     */
    public static void searchClans(Activity activity, final ApiCallback callback, String page, String keyword){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(pageKey, page);
        parameters.put(limitKey, "15");
        parameters.put("order_by", "created_at");
        parameters.put("sort_by", "desc");
        parameters.put("keyword", keyword);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getClans(parameters), callback);
    }

    /**
     * Same parts as createClan plus clanId, which goes to the API method as its first argument;
     * with no existing file the avatar part is null.
     */
    public static void updateClan(Activity activity, File img, String name, String description, String type, String clanId, final ApiCallback callback){
        RequestBody langBody = RequestBody.create(MediaType.parse("multipart/form-data"), currentLanguage());

        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody descBody = RequestBody.create(MediaType.parse("multipart/form-data"), description);
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), type);

        MultipartBody.Part body = null;
        if(img != null && img.exists()) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), img);
            body = MultipartBody.Part.createFormData("avatar", img.getName(), requestFile);
        }

        executeRequest(activity, ((App) activity.getApplication()).getApi().updateClan(clanId, nameBody, descBody, langBody, typeBody, body), callback);
    }
    /**
     * Only the top three clans; no page is sent.
     */
    public static void loadTopClans(Activity activity, final ApiCallback callback){

        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put(limitKey, "3");
        executeRequest(activity, ((App) activity.getApplication()).getApi().getClanLeaderboard(parameters), callback);
    }
    /**
     * Approved and pending members differ in is_approved, "1" here and "0" in
     * loadPendingClanMembers, and in the API method used. Both take 15 per page ordered by
     * created_at with no sort_by.
     */
    public static void loadApprovedClanMembers(Activity activity, String page, String clanId, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(pageKey, page);
        parameters.put(limitKey, "15");
        parameters.put("order_by", "created_at");
        parameters.put("clan_id", clanId);
        parameters.put("is_approved", "1");
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getClanMembers(parameters), callback);
    }
    public static void loadPendingClanMembers(Activity activity, String page, String clanId, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(pageKey, page);
        parameters.put(limitKey, "15");
        parameters.put("order_by", "created_at");
        parameters.put("clan_id", clanId);
        parameters.put("is_approved", "0");
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getClanMembersByQuery(parameters), callback);
    }

    /**
     * Sends the social profile with the device push token from MobistarUtils.getSavedToken, then
     * the same attribution values as registerUser.
     */
    public static void socialLogin(Activity activity,  String imageUrl, String channelType,
                                     String channelId, String countryId,
                                     String name, String email, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("image_url", imageUrl);
        parameters.put("channel_type", channelType);
        parameters.put("channel_id", channelId);
        // push_type is fixed to android, as in login.
        parameters.put("push_type", "android");
        parameters.put("country", countryId);
        parameters.put(langKey, currentLanguage());
        parameters.put("name", name);
        parameters.put("push_token", MobistarUtils.getSavedToken());
        parameters.put("email", email);
        // As in registerUser, a failure here only leaves out referral or Source, never the whole
        // request.
        try{
            SharedPreferences attributionDetails = activity.getSharedPreferences("mobiStar", Context.MODE_PRIVATE);
            parameters.put("referral", attributionDetails.getString("referral_code", ""));
            parameters.put("Source", attributionDetails.getString("Source", ""));
        } catch (Exception ex){
            ex.printStackTrace();
        }
        executeRequest(activity, ((App) activity.getApplication()).getApi().socialLogin(parameters), callback);
    }

    /**
     * Carries the push token and country as socialLogin does, but no attribution values.
     */
    public static void login(Activity activity,String channelType, String channelId, String channelVerification, String country, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put("channel_type", channelType);
        parameters.put("channel_id", channelId);
        parameters.put("channel_verification", channelVerification);
        parameters.put("push_token", MobistarUtils.getSavedToken());
        parameters.put("push_type", "android");
        parameters.put("country", country);
        executeRequest(activity, ((App) activity.getApplication()).getApi().login(parameters), callback);
    }

    /**
     * The map holds Objects so that exclude-old-transactions is stored as Boolean true, not a
     * string; no lang is sent.
     */
    public static void verifyPurchase(Activity activity, String id, String receipt, final ApiCallback callback){
        Map<String, Object> parameters = new HashMap<>();
        // player_id falls back to "0" when no player is set.
        parameters.put("player_id", String.valueOf(MobistarUtils.getCurrentPlayer() == null ? 0 : MobistarUtils.getCurrentPlayer().id));
        parameters.put("product_id", id);
        parameters.put("receipt-data", receipt);
        parameters.put("exclude-old-transactions", true);
        parameters.put("type", "android");
        executeRequest(activity, ((App) activity.getApplication()).getApi().verifyReceipt(parameters), callback);
    }

    /**
     * Only the game id is taken from entry, so entry must not be null.
     */
    public static void loadOpenGame(Activity activity, GameListResponse.GameEntry entry, final ApiCallback callback) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getOpenGame(entry.getGameId(), parameters), callback);
    }

    /**
     * The member is addressed by memberId; clan_id and role go in the map.
     */
    public static void setClanMemberRole(Activity activity, String clanId, String memberId, String role, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("clan_id", clanId);
        parameters.put("role", role);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().changeClanMemberRole(memberId, parameters), callback);
    }

    /**
     * Returns the language code of the default locale, such as "pt" for pt_BR or "en" for en_US;
     * "pt" is also the result if the lookup throws.
     */
    public static String currentLanguage(){
        try {
            return Locale.getDefault().getLanguage();
        } catch (Exception ex){
            return "pt";
        }
    }

    /**
     * Always the first page of three players.
     */
    public static void loadTopPlayers(Activity activity,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put("page", "1");
        parameters.put("limit", "3");
        executeRequest(activity, ((App) activity.getApplication()).getApi().getPlayerLeaderboard(parameters), callback);
    }
    public static void cancelClanMemberRequest(Activity activity, String clanId, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("clan_id", clanId);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().cancelClanMemberRequest(parameters), callback);
    }
    /**
     * Challenge leaderboard pages of 20 for the challenge id; the argument order is callback, id,
     * page.
     */
    public static void loadChallengeLeaderboard(Activity activity, final ApiCallback callback, String id, String page){

        Map<String, String> parameters = new HashMap<>();
        parameters.put(pageKey, page);
        parameters.put(limitKey, "20");
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getChallengeLeaderboard(id, parameters), callback);
    }

    /**
     * Settings, announcements and guest questions each send only lang and differ just in the API
     * method called.
     */
    public static void loadPlayerSettings(Activity activity,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getPlayerSettings(parameters), callback);
    }

    public static void loadAnnouncements(Activity activity,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getAnnouncements(parameters), callback);
    }

    public static void loadGuestQuestions(Activity activity, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getGuestQuestions(parameters), callback);
    }

    /**
     * Balance pages of 15, numbered by the caller's page string.
     */
    public static void loadPlayerBalances(Activity activity, String page,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put(limitKey, "15");
        parameters.put(pageKey, page);
        executeRequest(activity, ((App) activity.getApplication()).getApi().getPlayerBalances(parameters), callback);
    }

    /**
     * type is sent as the status filter.
     */
    public static void loadChallenges(Activity activity,  String type, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("order_by", "created_at");
        // Oldest first, the reverse order of searchClans.
        parameters.put("sort_by", "asc");
        parameters.put("status", type);
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getChallenges(parameters), callback);
    }

    /**
     * Mock questions are requested per game_id, with lang.
     */
    public static void loadMockQuestions(Activity activity, final ApiCallback callback, String gameId){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put("game_id", gameId);
        executeRequest(activity, ((App) activity.getApplication()).getApi().getMockQuestions(parameters), callback);
    }

    /**
     * Takes id before activity, unlike the other loaders; id goes to the API method, not the map.
     */
    public static void loadChallengeHtml(String id, Activity activity,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getChallengeHtml(id, parameters), callback);
    }

    /**
     * id goes to the API method; only lang is in the map.
     */
    public static void loadTimedGame(Activity activity,  final ApiCallback callback, String id){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getTimedGame(id, parameters), callback);
    }

    public static void loadUpcomingShows(Activity activity, final ApiCallback callback, String page){

        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        // Six items per page; loadArchiveShows uses the same size.
        parameters.put(limitKey, "6");
        parameters.put(pageKey, page);
        executeRequest(activity, ((App) activity.getApplication()).getApi().getUpcomingShow(parameters), callback);
    }

    public static void loadArchiveShows(Activity activity, final ApiCallback callback, String page){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        parameters.put(limitKey, "6");
        parameters.put(pageKey, page);
        executeRequest(activity, ((App) activity.getApplication()).getApi().getArchiveShow(parameters), callback);
    }

    /**
     * The only request routed through executeRequestWithFallback, so its 401s refresh through
     * refreshTokenThenExecuteFallback.
     */
    public static void loadHomeGames(Activity activity,  final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequestWithFallback(activity, ((App) activity.getApplication()).getApi().getHome(parameters), callback);
    }

    public static void loadClan(Activity activity, String id, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getClan(id, parameters), callback);
    }

    /**
     * The map holds Objects so page, limit and is_completed are stored as integers. Example: id
     * "5", completed true, page 2, limit 10 gives category_id 5, is_completed 1, lang, page 2 and
     * limit 10. With a null or empty id only lang, page and limit are sent, and completed is
     * ignored.
     */
    public static void loadGamesByCategory(Activity activity, String id, boolean completed, int page, int limit, final ApiCallback callback){
        Map<String, Object> parameters = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            parameters.put("category_id", id);
            parameters.put("is_completed", completed ? 1 : 0);
        }
        parameters.put(langKey, currentLanguage());
        parameters.put(pageKey, page);
        parameters.put(limitKey, limit);

        executeRequest(activity, ((App) activity.getApplication()).getApi().getOpenGames(parameters), callback);
    }

    /**
     * game_id and type archived are added only for a non-empty gameId; otherwise only question_id,
     * answer_id and lang are sent.
     */
    public static void submitAnswer(Activity activity, final ApiCallback callback, String qId, String answerId, String gameId){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("question_id", qId);
        parameters.put("answer_id", answerId);
        if(!TextUtils.isEmpty(gameId)){
            parameters.put("game_id", gameId);
            parameters.put("type", "archived");
        }
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().postAttendedMockQuestions(parameters), callback);
    }

    public static void loadCategories(Activity activity, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getCategories(parameters), callback);
    }

    /**
     * The caller picks the field name for value. Because type and lang are put afterwards, a key
     * of "type" or "lang" has its value replaced; for example key "type" with value "x" and type
     * "pix" sends only type "pix".
     */
    public static void requestCashout(Activity activity,  String key, String value, String type, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(key, value);
        parameters.put("type", type);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().requestCashout(parameters), callback);
    }

    public static void loadPlayer(Activity activity, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getPlayer(parameters), callback);
    }

    /**
     * Pages of 100 entries, against 20 for challenge leaderboards and 3 for the top lists.
     */
    public static void loadTimedGameLeaderboard(Activity activity, final ApiCallback callback, String id, String page){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(pageKey, page);
        parameters.put(limitKey, "100");
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getTimedGameLeaderboard(id, parameters), callback);
    }

    /**
     * The banner request goes through the API's getPackages call with only lang.
     */
    public static void loadBanners(Activity activity, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());

        executeRequest(activity, ((App) activity.getApplication()).getApi().getPackages(parameters), callback);
    }

    /**
     * Sends number and country through getVerification with no lang; sendVerificationSms sends the
     * same two fields plus lang through verifyPhone.
     */
    public static void requestPhoneVerification(Activity activity,  String phonenum, String countryCode, final ApiCallback callback){

        Map<String, String> parameters = new HashMap<>();
        parameters.put("number", phonenum);
        parameters.put("country", countryCode);
        executeRequest(activity, ((App) activity.getApplication()).getApi().getVerification(parameters), callback);
    }

    public static void loadChallengeSponsors(Activity activity, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().getActiveChallengeSponsors(parameters), callback);
    }

    /**
     * ctx's application must be App. With no existing file the avatar part is null and only the
     * lang part is built.
     */
    public static void uploadAvatar(Activity ctx, File img, final ApiCallback callback){

        MultipartBody.Part body = null;
        if(img != null && img.exists()) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), img);
            body = MultipartBody.Part.createFormData("avatar", img.getName(), requestFile);
        }

        RequestBody langBody = RequestBody.create(MediaType.parse("multipart/form-data"), currentLanguage());
        executeRequest(ctx, ((App) ctx.getApplication()).getApi().uploadAvatar(langBody, body), callback);
    }

    /**
     * jsonstring is sent unchanged as the single questions field.
     */
    public static void finishGame(Activity activity,  String id, String jsonstring, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", id);
        parameters.put("questions", jsonstring);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().finishGame(parameters), callback);
    }

    /**
     * elapsedTime is sent under elapsed_time, and playerGameId under player_game_id.
     */
    public static void finishTimedGame(Activity activity,  String id, String jsonstring, String elapsedTime, String gameType, String playerGameId, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", id);
        parameters.put("questions", jsonstring);
        parameters.put("elapsed_time", elapsedTime);
        // gameType is passed through as given; finishOpenGame sends it the same way.
        parameters.put("type", gameType);
        parameters.put("player_game_id", playerGameId);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().finishTimedGame(parameters), callback);
    }

    public static void finishOpenGame(Activity activity,   String id, String jsonstring, String gameType, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", id);
        parameters.put("questions", jsonstring);
        parameters.put("type", gameType);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().finishOpenGame(parameters), callback);
    }

    public static void sendVerificationSms(Activity activity, String countryId, String phone, final ApiCallback callback){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("country", countryId);
        parameters.put("number", phone);
        parameters.put("lang", currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().verifyPhone(parameters), callback);
    }

    /**
     * Sends game_id and password through the API's verifyGame call.
     */
    public static void joinGame(Activity activity, String gameId, String password, final ApiCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", gameId);
        // password is put even when null or empty, unlike in unlockGame.
        parameters.put("password", password);
        parameters.put(langKey, currentLanguage());
        executeRequest(activity, ((App) activity.getApplication()).getApi().verifyGame(parameters), callback);
    }

    /**
     * Enqueues the call and passes the parsed JSON body or the server's error message to the callback.
     * If a 401 occurs, refreshes the token and retries the same call.
     */
    private static void executeRequest(final Activity activity, final Call<String> call,
                                       final ApiCallback callback) {
        // The listener's onSuccess is handed responses of any status code, which are sorted below
        // into success, refresh and error.
        new ApiCallHandler<String>(activity).enqueue(call, new ApiCallHandler.ResultListener() {
            @Override
            public void onSuccess(Object response) {
                Response<String> apiResponse = (Response<String>) response;
                // Only exactly 200 is success; another 2xx code such as 201 or 204 falls to the
                // error branch.
                if (apiResponse.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        // For example, a body of "[]" throws here and ends in onError with code
                        // 200 and an empty array.
                        JSONObject js = new JSONObject(apiResponse.body());
                        callback.onSuccess(js);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A success body that is not a JSON object is an error without a message
                    callback.onError(apiResponse.code(), new String[0]);
                } else if (apiResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // While a refresh is already running, this 401 starts no second refresh. The
                    // call is replayed once that refresh has stored the new token.
                    if (!reauthInProgress) {
                        // A clone is passed because a Retrofit Call can be executed only once.
                        refreshTokenThenExecute(activity, call.clone(), callback);
                    } else {
                        // The replay makes its own clone when it runs, not when it is queued.
                        replaysAfterReauth.add(() -> executeRequest(activity, call.clone(), callback));
                    }
                    return;
                } else {
                    try {
                        // The error body is read as a string and parsed as a JSON object.
                        JSONObject errorObject = new JSONObject(apiResponse.errorBody().string());
                        if (errorObject.has("errors")) {
                            // Only the first entry of errors reaches the callback. Example:
                            // {"errors":["a","b"]} with code 422 gives onError(422, ["a"]). An
                            // empty array or a non-array value throws and falls to the catch
                            // below.
                            JSONArray errorArray = errorObject.getJSONArray("errors");
                            String[] errors = new String[1];
                            errors[0] = errorArray.get(0).toString();
                            callback.onError(apiResponse.code(), errors);
                        } else if (errorObject.has("message")) {
                            String message = errorObject.getString("message");
                            String[] error = new String[1];
                            error[0] = message;
                            callback.onError(apiResponse.code(), error);
                        } else {
                            // A JSON object with neither key yields the HTTP status text.
                            callback.onError(apiResponse.code(), new String[]{apiResponse.message()});
                        }
                    } catch (Exception e) {
                        // Any failure while reading or parsing the error body is reported with
                        // the status text.
                        callback.onError(apiResponse.code(), new String[]{apiResponse.message()});
                        return;
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Whatever the listener's message, the callback sees code 0 and the single key
                // connectionError, which no HTTP status uses.
                callback.onError(0, new String[]{"connectionError"});
            }
        });
    }

    /**
     * Response handling is identical to executeRequest; the only difference is that its 401s
     * refresh through refreshTokenThenExecuteFallback.
     */
    private static void executeRequestWithFallback(Activity activity, final Call<String> call, final ApiCallback callback) {
        // Handling mirrors executeRequest branch for branch, so a change to one has to be made in
        // the other as well.
        new ApiCallHandler<String>(activity).enqueue(call, new ApiCallHandler.ResultListener() {
            @Override
            public void onSuccess(Object response) {
                Response<String> apiResponse = (Response<String>) response;
                if (apiResponse.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        callback.onSuccess(new JSONObject(apiResponse.body()));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A success body that is not a JSON object is an error without a message
                    callback.onError(apiResponse.code(), new String[0]);
                } else if (apiResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (!reauthInProgress) {
                        refreshTokenThenExecuteFallback(activity, call.clone(), callback);
                    } else {
                        // Queued replays re-enter executeRequestWithFallback, keeping the home
                        // request on the fallback refresh path.
                        replaysAfterReauth.add(() -> executeRequestWithFallback(activity, call.clone(), callback));
                    }
                    return;
                } else {
                    try {
                        JSONObject errorObject = new JSONObject(apiResponse.errorBody().string());
                        if (errorObject.has("errors")) {
                            JSONArray errorArray = errorObject.getJSONArray("errors");
                            String[] errors = new String[1];
                            errors[0] = errorArray.get(0).toString();
                            callback.onError(apiResponse.code(), errors);
                        } else if (errorObject.has("message")) {
                            String message = errorObject.getString("message");
                            String[] error = new String[1];
                            error[0] = message;
                            callback.onError(apiResponse.code(), error);
                        } else {
                            callback.onError(apiResponse.code(), new String[]{apiResponse.message()});
                        }
                    } catch (Exception e) {
                        callback.onError(apiResponse.code(), new String[]{apiResponse.message()});
                        return;
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Transport failures are reported as in executeRequest, with code 0 and
                // connectionError.
                callback.onError(0, new String[]{"connectionError"});
            }
        });
    }

}
