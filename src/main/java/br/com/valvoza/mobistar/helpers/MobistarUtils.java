/*
 * Static helpers shared across the app: an in-memory copy of the package list, the current player
 * cached in a static field and mirrored to SharedPreferences, small key/value reads and writes,
 * and formatting of prices, points, times and screen sizes. Preferences live in three files: the
 * base file named by R.string.shared_key (game id, token, arbitrary ints), that name plus
 * ".currentPlayer" for the profile, and a separate "PREF_UNIQUE_ID" file for the install id.
 * formatPriceAndPoints builds display text from the currency and points formatters, and
 * applyRelativeSizeSpans then finds its ',', '+' and 'p' characters to shrink parts of it. Most
 * methods reach resources through App.getAppContext(), so that context must be available when they
 * are called.
 */
package br.com.valvoza.mobistar.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.model.PackagesResponse;
import br.com.valvoza.mobistar.model.UserProfile;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MobistarUtils {
    public static boolean isSyncing = false;
    public static boolean isNetworkBusy = false;
    // package objects
    public static final ArrayList<PackagesResponse.PackageItem> games = new ArrayList<>();


    /**
     * Filled lazily from the profile file by getCurrentPlayer; setCurrentPlayer writes every
     * change through to that file.
     */
    private static UserProfile currentPlayer;
    /**
     * Cache for getUniqueId; once set, it is returned without reading preferences again.
     */
    private static String uniqueId = null;

    public static void setGames(ArrayList<PackagesResponse.PackageItem> g){
        games.clear();
        games.addAll(g);
    }

    public static void setCurrentPlayer(UserProfile p){
        currentPlayer = p;
        savePlayer(currentPlayer);
    }

    /**
     * Written to the base file; getSavedGameId reads it back and returns 0 when it was never
     * saved.
     */
    public static void saveGameId(int gId){
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key);
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);
        prefs.edit().putInt("gameId", gId).apply();

    }

    /**
     * An empty or null url shows the bundled default avatar at once. Otherwise the bitmap is
     * fetched asynchronously and set only if the view reference is non-null when it arrives.
     */
    public static void loadAvatar(String url, final ImageView imageView){
        if (!TextUtils.isEmpty(url)){
            // The onError callback is empty, so a failed load leaves whatever image the view
            // already has.
            AndroidNetworking.get(url).build().getAsBitmap(new BitmapRequestListener() {
                @Override
                public void onError(ANError e) {

                }

                @Override
                public void onResponse(Bitmap bitmap) {
                    if (imageView != null){
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });

        }else{
            imageView.setImageDrawable(App.getAppContext().getDrawable(R.drawable.avatar));
        }

    }

    /**
     * Product ids are matched ignoring case, and every matching entry is marked subscribed with
     * "1", not just the first. The shared list is changed in place.
     */
    public static void markGameJoined(String game) {

        for(int i = 0; i < games.size(); i++){
           if (games.get(i).getProductId().equalsIgnoreCase(game)){
               PackagesResponse.PackageItem selected = games.get(i);
               selected.setSubscribed("1");
               games.set(i, selected);
           }
        }
    }

    public static String emptyToNull(String val) {
        return TextUtils.isEmpty(val) ? null : val;
    }

    /**
     * The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
     * startActivity to accept the intent.
     */
    public static void openMainActivity() {
        Context context = App.getAppContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("close", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * alpha is a 0 to 1 fraction scaled to 0–255 and truncated, so 0.5 gives 127. The red, green
     * and blue of baseColor are kept.
     */
    public static int colorWithAlpha(double alpha, int baseColor) {
        return Color.argb((int)(alpha * 255.0f), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }

    public static String buildPageUrl(String page){
        String host = App.getAppContext().getResources().getString(R.string.app_host);
        List<String> portugueseNames = Arrays.asList("pt_BR", "pt_PT", "pt", "BR");
        // getLanguage returns the language code, for example "pt" on a Brazilian Portuguese
        // device, which is in the list. Such devices get the "/pt" variant, so "privacy" gives
        // host + "/page/privacy/pt".
        String localeName = Locale.getDefault().getLanguage();
        boolean isPortuguese = portugueseNames.contains(localeName);
        switch (page) {
            case "privacy":
                return isPortuguese?host+"/page/privacy/pt":host+"/page/privacy";
            case "faq":
                return isPortuguese?host+"/page/faq/pt":host+"/page/faq";
            case "rules":
                return isPortuguese?host+"/page/rules/pt":host+"/page/rules";
            case "terms":
                return isPortuguese?host+"/page/terms/pt":host+"/page/terms";
            case "submit_trivia":
                return "http://203.0.113.6";
            // Unknown page names fall back to the bare host.
            default:
                return host;
        }
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = App.getAppContext().getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over the 160 dpi baseline. With xdpi 320, 10 dp
        // becomes 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static ArrayList<PackagesResponse.PackageItem> getGames(){
        return games;
    }

    /**
     * Builds a new list of product ids in list order, so callers can change it without touching
     * games.
     */
    public static ArrayList<String> getGameNames(){
        ArrayList<String> names = new ArrayList<>();
        for(int i=0; i<games.size(); i++){
            names.add(games.get(i).getProductId());
        }

        return names;
    }

    /**
     * inCents chooses cents formatting (divided by 100) over whole-unit formatting. Both
     * zero, or any negative value, yields "0".
     */
    public static String formatPriceAndPoints(int price, int points, boolean inCents) {
        // Example: price 1050, points 200 and inCents true give roughly "R$ 10,50 + 200 pts". With
        // inCents false, the same price is read as whole units and shows as 1.050,00.
        if (price > 0 && points > 0) {
            return (inCents ? MobistarUtils.formatCurrency(price) : MobistarUtils.formatCurrencyInt(price)) + " + "+ MobistarUtils.formatPoints(points);
        } else if (price > 0 && points == 0) {
            return (inCents ? MobistarUtils.formatCurrency(price) : MobistarUtils.formatCurrencyInt(price));
        } else if (price == 0 && points > 0) {
            return MobistarUtils.formatPoints(points);
        }
        return "0";
    }

    /**
     * Expects text made by formatPriceAndPoints with the same price and points. The pt-BR decimal
     * ',' marks where the shrunk cents begin, and " pts" supplies the 'p'. For "R$ 15,00 + 200
     * pts", the spans shrink ",00 " and "pts" to 70% size. If both values are zero or negative,
     * the text stays unstyled.
     */
    public static SpannableString applyRelativeSizeSpans(int price, int points, String formattedText) {
        SpannableString span = new SpannableString(formattedText);
        if (price > 0 && points > 0) {
            span.setSpan(new RelativeSizeSpan(0.7f), formattedText.indexOf(','), formattedText.indexOf('+'), 0);
            span.setSpan(new RelativeSizeSpan(0.7f), formattedText.indexOf('p'), formattedText.length(), 0);
        } else if (price > 0 && points == 0) {
            span.setSpan(new RelativeSizeSpan(0.7f), formattedText.indexOf(','), formattedText.length(), 0);
        } else if (price == 0 && points > 0) {
            span.setSpan(new RelativeSizeSpan(0.7f), formattedText.indexOf('p'), formattedText.length(), 0);
        }
        return span;
    }

    public static UserProfile getCurrentPlayer() {
        // After a restart, the first call reloads the player from the profile file. It returns
        // null when no "id" is stored, for example after logout cleared the file.
        if (currentPlayer == null) {
            currentPlayer = loadPlayerFromPrefs();
        }
        return currentPlayer;
    }

    /**
     * Returns "" rather than null. The stored "email" value is whatever savePlayer wrote from
     * the player's email.
     */
    public static String getSavedEmail() {
        String sharedPrefsId = App.getAppContext().getResources().getString(R.string.shared_key) + ".currentPlayer";
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedPrefsId, Context.MODE_PRIVATE);
        if (prefs.getString("email", null) != null) {
            return prefs.getString("email", null);
        } else {
            return "";
        }
    }

    public static int getSavedGameId(){
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key);
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);
        return prefs.getInt("gameId", 0);
    }

    /**
     * Reads the base file, not the profile file. A missing key returns 0, which looks the same as
     * a stored 0.
     */
    public static int getSavedInt(String key){
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key);
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static UserProfile loadPlayerFromPrefs() {
        String sharedPrefsId = App.getAppContext().getResources().getString(R.string.shared_key) + ".currentPlayer";
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedPrefsId, Context.MODE_PRIVATE);
        Map<String, String> profile = new HashMap<>();
        // The "id" key alone decides whether a profile exists. The other keys may still come back
        // null and are passed to UserProfile as they are.
        if (prefs.getString("id", null) != null) {
            profile.put("id", prefs.getString("id", null));
            profile.put("token", prefs.getString("token", null));
            profile.put("username", prefs.getString("username", null));
            profile.put("avatar", prefs.getString("avatar", null));
            profile.put("referral", prefs.getString("referral", null));
            profile.put("phone_number", prefs.getString("phone_number", null));
            profile.put("email", prefs.getString("email", null));
            profile.put("is_referral_code_applied", prefs.getString("is_referral_code_applied", null));

            return new UserProfile(profile);
        } else {
            return null;
        }
    }

    /**
     * Reads "token" from the base file that saveToken writes. This is a different file from the
     * profile token that savePlayer writes. A missing token gives "".
     */
    public static String getSavedToken() {
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key);
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);
        return prefs.getString("token", "");
    }

    public static String formatTimeUnit(long unit){
        String time = "";
        // Gives two characters for display: 5 gives "05" and 42 gives "42". Longer values keep
        // only their first two digits, so 123 gives "12".
        if (unit < 10) {
            time = "0" + unit;
        }else if(String.valueOf(unit).length() > 2){
            time = String.valueOf(unit).substring(0,2);
        }else {
            time = "" + unit;
        }
        return time;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Fills the metrics from the activity's default display. heightPixels is that display's
        // height in pixels.
        display.getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        return height;
    }

    /**
     * synchronized, so two first calls at the same time cannot each generate and store a different
     * UUID.
     */
    public synchronized static String getUniqueId(Context context) {

        // Checks memory first, then the preferences file. A new random UUID is saved with commit,
        // so it is on disk before it is returned and stays the same across restarts.
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);

            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);

            // If id is not created at first.
            if (uniqueId == null) {

                // Generate an Unique ID
                uniqueId = UUID.randomUUID().toString();

                // Initialize Editor.
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Set the ID .
                editor.putString("PREF_UNIQUE_ID", uniqueId);

                // Commit the changes.
                editor.commit();
            }
        }

        // Logs the id at debug level on every call.
        Log.d("unique_id", uniqueId);
        return uniqueId;
    }
    /**
     * isNull is true both for a missing key and for a JSON null. An empty string is also turned
     * into null by emptyToNull.
     */
    public static String optStringOrNull(JSONObject json, String key) {
        return emptyToNull(json.isNull(key) ? null : json.optString(key));
    }

    /**
     * Setting the player to null also clears the profile file through savePlayer(null).
     * MainActivity is then opened in a new task.
     */
    public static void logout() {
        MobistarUtils.setCurrentPlayer(null);
        openMainActivity();
    }

    public static String formatCurrency(int cents){
        String simpleSymbol = App.getAppContext().getResources().getString(R.string.app_currencySymbol);
        // Formats with Brazilian conventions whatever the device locale is: 1050 cents becomes
        // 10.5, shown like "R$ 10,50". If the output contains the generic currency sign ¤, it is
        // replaced by the app's currency symbol resource.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        String formatString = formatter.format(cents/100f);
        if (formatString.contains("¤")){
            formatString = formatString.replace("¤", simpleSymbol);
        }
        return formatString;

    }

    public static String formatCurrencyFromText(String currency){
        float value = 0f;
        try{
            // Any parse failure, including null input, leaves value at 0, so bad text is formatted
            // as zero.
            value = Float.parseFloat(currency.trim());
        }catch(Exception e){

        }

        String simpleSymbol = App.getAppContext().getResources().getString(R.string.app_currencySymbol);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        // The text is treated as cents, and up to three decimals are kept, so "1234.5" becomes
        // 12.345.
        formatter.setMaximumFractionDigits(3);
        String formatString = formatter.format(value/100f);
        if (formatString.contains("¤")){
            formatString = formatString.replace("¤", simpleSymbol);
        }
        return formatString;

    }

    public static String formatCurrencyInt(int cents){
        String simpleSymbol = App.getAppContext().getResources().getString(R.string.app_currencySymbol);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        // The value is formatted as whole units and is not divided by 100, so 15 gives roughly "R$
        // 15,00".
        String formatString = formatter.format((double)cents);
        if (formatString.contains("¤")){
            formatString = formatString.replace("¤", simpleSymbol);
        }
        return formatString;

    }

    public static String formatPoints(int points) {
        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        // pt-BR grouping uses '.', so 1500 becomes "1.500 pts". This keeps ',' out of the points
        // text, which applyRelativeSizeSpans relies on.
        return formatter.format((double)points) + " pts";
    }

    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = App.getAppContext().getResources().getDisplayMetrics();
        // Inverse of dpToPx with the same xdpi scale, rounded: 20 px at xdpi 320 gives 10 dp.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }


    /**
     * Synchronous commit to the base file; getSavedInt reads it back.
     */
    public static void saveInt(String key, int value){
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key);
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Null clears every key in the profile file. The "email" key holds the player's email.
     */
    public static void savePlayer(UserProfile aPlayer) {
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key) + ".currentPlayer";
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The id and the referral flag are stored as strings, so loadPlayerFromPrefs can read
        // every field back with getString.
        if (aPlayer != null) {
            editor.putString("id", String.valueOf(aPlayer.id));
            editor.putString("token", aPlayer.token);
            editor.putString("username", aPlayer.username);
            editor.putString("avatar", aPlayer.avatarUrl);
            editor.putString("referral", aPlayer.referralCode);
            editor.putString("phone_number", aPlayer.phoneNumber);
            editor.putString("email", aPlayer.email);
            editor.putString("is_referral_code_applied", String.valueOf(aPlayer.referralApplied));
        }else{
            // clear removes all profile keys, so loadPlayerFromPrefs then returns null.
            editor.clear();
        }
        editor.commit();
    }

    /**
     * Writes only to the base file; the token in the profile file is left unchanged.
     */
    public static void saveToken(String aToken) {
        String sharedId   = App.getAppContext().getResources().getString(R.string.shared_key);
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(sharedId, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", aToken);
        editor.commit();
    }
}
