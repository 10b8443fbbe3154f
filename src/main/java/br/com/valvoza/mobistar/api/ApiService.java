/*
 * Declares the server endpoints as a Retrofit interface, and every method returns Call<String>, so
 * each reply reaches the caller as raw text for it to parse. GET endpoints take their parameters
 * from a QueryMap, form POST and PUT endpoints from a FieldMap, and image uploads use multipart
 * parts. Path placeholders carry resource ids.
 */
package br.com.valvoza.mobistar.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Each map entry becomes one URL query parameter; Retrofit rejects a null key or value with an
     * IllegalArgumentException when the request is built.
     */
    @GET("home")
    Call<String> getHome(@QueryMap Map<String, String> options);

    /**
     * FormUrlEncoded with FieldMap writes each map entry as one field in the request body, so the
     * keys must match the names the server reads.
     */
    @POST("login")
    @FormUrlEncoded
    Call<String> login(@FieldMap Map<String, String> params);

    @POST("social/login")
    @FormUrlEncoded
    Call<String> socialLogin(@FieldMap Map<String, String> params);

    @POST("profile")
    @FormUrlEncoded
    Call<String> updateProfile(@FieldMap Map<String, String> params);

    /**
     * The language goes as a named text part; the unnamed avatar part must be a
     * MultipartBody.Part, which carries its own form name and filename.
     */
    @POST("avatar")
    @Multipart
    Call<String> uploadAvatar(@Part("lang") RequestBody language, @Part MultipartBody.Part avatar);

    @POST("verify/phone")
    @FormUrlEncoded
    Call<String> verifyPhone(@FieldMap Map<String, String> params);

    @POST("verify/code")
    @FormUrlEncoded
    Call<String> verifyCode(@FieldMap Map<String, String> params);

    @POST("verify_game")
    @FormUrlEncoded
    Call<String> verifyGame(@FieldMap Map<String, String> params);

    @GET("announcements")
    Call<String> getAnnouncements(@QueryMap Map<String,String> options);

    @POST("finishGame")
    @FormUrlEncoded
    Call<String> finishGame(@FieldMap Map<String, String> params);

    @POST("startTimedGame")
    @FormUrlEncoded
    Call<String> startTimedGame(@FieldMap Map<String, String> params);

    @POST("finishTimedGame")
    @FormUrlEncoded
    Call<String> finishTimedGame(@FieldMap Map<String, String> params);

    @GET("unlockGame")
    Call<String> unlockGame(@QueryMap Map<String, String> params);

    @GET("verify")
    Call<String> getVerification(@QueryMap Map<String, String> params);

    @GET("categories")
    Call<String> getCategories(@QueryMap Map<String, String> options);

    @GET("player/balances")
    Call<String> getPlayerBalances(@QueryMap Map<String,String> options);

    @GET("player/settings")
    Call<String> getPlayerSettings(@QueryMap Map<String,String> options);

    @GET("player")
    Call<String> getPlayer(@QueryMap Map<String,String> options);

    @GET("packages")
    Call<String> getPackages(@QueryMap Map<String, String> options);

    /**
     * The values are Objects, so each one is turned into its string form before it is
     * form-encoded; a number such as 5 is sent as "5".
     */
    @POST("receipts/verify")
    @FormUrlEncoded
    Call<String> verifyReceipt(@FieldMap Map<String, Object> params);

    @GET("cashout/options")
    Call<String> getCashoutOptions(@QueryMap Map<String,String> options);

    @GET("referral")
    Call<String> getReferral(@QueryMap Map<String,String> options);

    @POST("cashout")
    @FormUrlEncoded
    Call<String> requestCashout(@FieldMap Map<String, String> params);

    @GET("refresh")
    Call<String> refreshSession(@QueryMap Map<String,String> options);

    @GET("getUpcomingShow")
    Call<String> getUpcomingShow(@QueryMap Map<String,String> options);

    @GET("getArchiveShow")
    Call<String> getArchiveShow(@QueryMap Map<String,String> options);

    @GET("getGuestQuestions")
    Call<String> getGuestQuestions(@QueryMap Map<String,String> options);

    @GET("getMockQuestions")
    Call<String> getMockQuestions(@QueryMap Map<String,String> options);

    /**
     * Object values are converted to strings for the query, the same way as the receipt fields.
     */
    @GET("getOpenGames")
    Call<String> getOpenGames(@QueryMap Map<String, Object> options);

    /**
     * The id is URL-encoded into the path segment, so an id containing "/" does not create an
     * extra segment.
     */
    @GET("getOpenGames/{openGameId}")
    Call<String> getOpenGame(@Path("openGameId") String openGameId, @QueryMap Map<String, String> options);

    @POST("postAttendedMockQuestions")
    @FormUrlEncoded
    Call<String> postAttendedMockQuestions(@FieldMap Map<String, String> options);

    @POST("finishOpenGame")
    @FormUrlEncoded
    Call<String> finishOpenGame(@FieldMap Map<String,String> options);

    @GET("leaderboard/player")
    Call<String> getPlayerLeaderboard(@QueryMap Map<String, String> options);

    @GET("leaderboard/clan")
    Call<String> getClanLeaderboard(@QueryMap Map<String, String> options);

    @GET("getTimedGames/{timedGameId}")
    Call<String> getTimedGame(@Path("timedGameId") String timedGameId, @QueryMap Map<String, String> options);

    /**
     * The placeholder name differs from getTimedGame's, but the annotation on the parameter must
     * use the same name as the braces in the path.
     */
    @GET("getTimedGames/{timedId}/leaderboard")
    Call<String> getTimedGameLeaderboard(@Path("timedId") String timedId, @QueryMap Map<String,String> options);

    @GET("challenges/{challengesId}/html")
    Call<String> getChallengeHtml(@Path("challengesId") String challengesId, @QueryMap Map<String, String> options);

    @GET("challenges/active/sponsors")
    Call<String> getActiveChallengeSponsors(@QueryMap Map<String, String> options);

    @GET("challenges/leaderboard/{challengesId}")
    Call<String> getChallengeLeaderboard(@Path("challengesId") String challengesId, @QueryMap Map<String,String> options);

    @GET("challenges")
    Call<String> getChallenges(@QueryMap Map<String, String> options);

    /**
     * getClanMembers and getClanMembersByQuery build identical requests; only the map the caller
     * passes makes them differ.
     */
    @GET("clan_members")
    Call<String> getClanMembers(@QueryMap Map<String, String> options);

    /**
     * This shares its path with the GET above; only the HTTP method separates membership requests
     * from listing members.
     */
    @POST("clan_members")
    @FormUrlEncoded
    Call<String> requestClanMembership(@FieldMap Map<String, String> options);

    @GET("clan_members")
    Call<String> getClanMembersByQuery(@QueryMap Map<String, String> options);

    @POST("clan_members/cancel")
    @FormUrlEncoded
    Call<String> cancelClanMemberRequest(@FieldMap Map<String, String> options);

    /**
     * No query or body goes with this request; only the path id selects the member to remove.
     */
    @DELETE("clan_members/{clanMemberId}")
    Call<String> deleteClanMember(@Path("clanMemberId") String clanMemberId);

    /**
     * A PUT with form fields; the path id names the clan while the fields carry the approval data.
     */
    @PUT("clan_members/approval/{clanId}")
    @FormUrlEncoded
    Call<String> updateClanMemberApproval(@Path("clanId") String clanId, @FieldMap Map<String, String> options);

    @PUT("clan_members/changeRole/{memberId}")
    @FormUrlEncoded
    Call<String> changeClanMemberRole(@Path("memberId") String memberId, @FieldMap Map<String, String> options);

    /**
     * Four text fields go as named parts next to the image part, so the server receives a single
     * multipart form.
     */
    @POST("clans")
    @Multipart
    Call<String> createClan(@Part("name") RequestBody name, @Part("description") RequestBody description, @Part("lang") RequestBody language, @Part("type") RequestBody type, @Part MultipartBody.Part image);

    @GET("clans")
    Call<String> getClans(@QueryMap Map<String, String> options);

    @GET("clans/{clanId}")
    Call<String> getClan(@Path("clanId") String clanId, @QueryMap Map<String, String> options);

    /**
     * The update goes as a multipart POST to the clan's own path, not as a PUT, so the image can
     * be sent with the same parts createClan uses.
     */
    @POST("clans/{clanId}")
    @Multipart
    Call<String> updateClan(@Path("clanId") String clanId, @Part("name") RequestBody name, @Part("description") RequestBody description, @Part("lang") RequestBody language, @Part("type") RequestBody type, @Part MultipartBody.Part image);

    @DELETE("clans/{clanId}")
    Call<String> deleteClan(@Path("clanId") String clanId);
}
