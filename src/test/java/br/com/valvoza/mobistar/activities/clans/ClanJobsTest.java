/*
 * Drives the clan screens against the test game server: browsing and searching, opening a clan,
 * joining and leaving, paging through members, owner moderation, and creating, editing, deleting
 * and sharing a clan. Server-side setup goes through api, which signs in any player id to get a
 * bearer token and sends a raw HTTP request. This lets other players create clans, ask to join or
 * approve requests, while the signed-in viewer acts only through the UI. unique, player, newClan,
 * members and join each build on api. clansHome and clanScreen open ClansHomeActivity or
 * MyClansActivity and wait for their first loads. ClanRulesTest imports these helpers statically.
 */
package br.com.valvoza.mobistar.activities.clans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.SplashActivity;
import br.com.valvoza.mobistar.activities.home.HomeActivity;
import br.com.valvoza.mobistar.utils.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class ClanJobsTest {
    /**
     * Counter appended by unique so that names made in the same run always differ. It is static
     * and never reset, so it keeps growing across tests in one run.
     */
    private static int seq;

    @Before
    public void setUp() {
        Host.server();
    }

    /** Calls the server as the given player (acting for another player than the one on the screen). */
    public static JSONObject api(int player, String method, String path, String form) throws Exception {
        // Each call signs the player in again for a token. The path is relative to the server URL,
        // for example "clans" or "clan_members?...".
        String token = new JSONObject(Host.server().signIn(player)).getString("token");
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // With a form, the body is sent url-encoded exactly as given. Callers join values without
        // encoding, and the names from unique contain only letters, digits and underscores.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and up still yield a JSON body, read from the error stream. This is how
        // ownerDeletesTheClan reads the "Clan not found." message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Example: prefix "p", a nanoTime ending in 123456 and seq 3 give "p123456_3". The modulo
     * keeps names short, and the counter makes them distinct.
     */
    static String unique(String prefix) {
        return prefix + System.nanoTime() % 1000000 + "_" + (++seq);
    }

    /**
     * Registers a new player on the server under a fresh name and returns its id.
     */
    static int player() {
        return Host.server().addPlayer(unique("p"));
    }

    static int newClan(int owner, String name) throws Exception {
        // Creates a public clan owned by owner, with description "Quiz", and returns its id from
        // data.id.
        return api(owner, "POST", "clans", "name=" + name + "&description=Quiz&type=public").getJSONObject("data").getInt("id");
    }

    static JSONArray members(int owner, int clan, int approved) throws Exception {
        // Lists up to 100 of the clan's members as the owner sees them. Passing approved as 0
        // gives pending requests, and 1 gives approved members.
        return api(owner, "GET", "clan_members?limit=100&is_approved=" + approved + "&clan_id=" + clan, null).getJSONObject("data").getJSONArray("data");
    }

    /** A player that asked to join the clan and, if approved, was let in by its owner. */
    static int join(int owner, int clan, boolean approved) throws Exception {
        int p = player();
        api(p, "POST", "clan_members", "clan_id=" + clan);
        // Reads the pending list right after the request, finds the new player's row, and approves
        // it by the row's id rather than the player id.
        JSONArray pending = members(owner, clan, 0);
        // When approved is false the loop body never runs, so the request stays pending.
        for (int i = 0; approved && i < pending.length(); i++) {
            if (pending.getJSONObject(i).getInt("player_id") == p) {
                api(owner, "PUT", "clan_members/approval/" + pending.getJSONObject(i).getInt("id"), "is_approved=1");
            }
        }
        return p;
    }

    static ClansHomeActivity clansHome(String keyword) throws Exception {
        ClansHomeActivity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), ClansHomeActivity.class));
        // Waits for the unfiltered first load before searching, so that the search starts from a
        // loaded list.
        Host.waitUntil(() -> !screen.loadedClans.isEmpty());
        screen.edKeyword.setText(keyword);
        screen.findViewById(R.id.ivSearch).performClick();
        RecyclerView list = screen.rlClans;
        // a frame passes before the answer arrives
        list.requestLayout();
        // Measuring and laying out the list at its current size plays the part of that frame, so
        // the list binds its rows before the search answer comes in.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The check on the first name keeps the wait from passing on the earlier unfiltered list,
        // whose first clan need not match the keyword.
        Host.waitUntil(() -> !screen.loading && screen.clans.size() > 0 && screen.clans.get(0).getName().startsWith(keyword));
        return screen;
    }

    /** The clan screen as HomeActivity opens it for an invite: the clan the server gives as the "clan" extra. */
    static MyClansActivity clanScreen(int viewer, int clan) throws Exception {
        String json = api(viewer, "GET", "clans/" + clan, null).getJSONObject("data").toString();
        MyClansActivity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), MyClansActivity.class).putExtra("clan", json));
        // The screen is ready once the join button has a label and the members page has arrived.
        Host.waitUntil(() -> screen.tvjoin.getText().length() > 0 && screen.membersResponse != null);
        return screen;
    }

    static View row(RecyclerView list, int position, int id) {
        // Idling first lets the list bind the row, because findViewHolderForAdapterPosition
        // returns null for a position that is not laid out. An id of 0 returns the whole row
        // instead of a child view.
        Host.idle(Duration.ofMillis(100));
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /** A tap, then the frame passes (ButterKnife takes one click per frame). */
    static void tap(View view) {
        view.performClick();
        Host.idle(Duration.ofMillis(20));
    }

    @Test
    public void browseAndSearchLoadsPagesOfFifteenUpToTheLastClan() throws Exception {
        String tag = unique("srch");
        for (int i = 1; i <= 16; i++) {
            newClan(player(), tag + "x" + i);
        }
        Host.signInNew(unique("viewer"));
        ClansHomeActivity screen = clansHome(tag);
        assertEquals(15, screen.clans.size());
        RecyclerView list = screen.rlClans;
        // Scrolling to five rows from the end must not yet ask for another page, so page stays at
        // 1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 5);
        Host.idle(Duration.ofMillis(300));
        assertEquals(1, screen.page);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Reaching the last row triggers page two. The non-null check rules out a null entry at
        // index 15 while that page is loading.
        Host.waitUntil(() -> screen.clans.size() == 16 && screen.clans.get(15) != null);
        assertEquals(tag + "x1", screen.clans.get(15).getName());
        // a new search empties the list while it still scrolls
        screen.findViewById(R.id.ivSearch).performClick();
        list.scrollBy(0, -list.getHeight());
        // After the repeated search, only page one is shown again, which holds 15 clans.
        Host.waitUntil(() -> !screen.loading && screen.clans.size() == 15);
    }

    @Test
    public void openClanFromListShowsItsMembersAndRequests() throws Exception {
        int owner = player();
        String name = unique("open");
        int clan = newClan(owner, name);
        join(owner, clan, true);
        join(owner, clan, false);
        Host.signInNew(unique("viewer"));
        ClansHomeActivity home = clansHome(name);
        assertEquals(1, home.rlClans.getAdapter().getItemCount()); // the one clan and no loading row
        row(home.rlClans, 0, 0).performClick();
        MyClansActivity screen = Host.open(Host.nextStarted());
        Host.waitUntil(() -> screen.tvjoin.getText().length() > 0 && screen.requestsResponse != null && screen.membersResponse != null);
        assertEquals("#" + name, screen.clanHeaderTxt.getText().toString());
        // The two members are the owner and the one approved joiner. The unapproved joiner is the
        // single request.
        assertEquals("Members(2)", ((TextView) screen.btnClanMembers.getChildAt(0)).getText().toString());
        assertEquals("Requests(1)", ((TextView) screen.btnClanRequests.getChildAt(0)).getText().toString());
        assertEquals(2, screen.rlClansMembers.getAdapter().getItemCount());
        assertEquals(1, screen.rlClansRequests.getAdapter().getItemCount());
        assertEquals("Join", screen.tvjoin.getText().toString());
    }

    @Test
    public void joinThenCancelFollowTheButtonLabel() throws Exception {
        int owner = player();
        int clan = newClan(owner, unique("join"));
        int me = Host.signInNew(unique("viewer")).id;
        MyClansActivity screen = clanScreen(me, clan);
        screen.joinClan.performClick();
        Host.waitUntil(() -> screen.tvjoin.getText().toString().equals("Cancel request"));
        // The pending request is also confirmed on the server through the owner's view, not only
        // through the label.
        assertEquals(1, members(owner, clan, 0).length());
        screen.joinClan.performClick();
        Host.waitUntil(() -> screen.tvjoin.getText().toString().equals("Join"));
        assertEquals(0, members(owner, clan, 0).length());
    }

    @Test
    public void leaveReloadsMembersFromTheFirstPage() throws Exception {
        int owner = player();
        int clan = newClan(owner, unique("leave"));
        // Sixteen approved joiners, plus the owner and later the viewer, make 18 members, which is
        // more than one page of fifteen.
        for (int i = 0; i < 16; i++) {
            join(owner, clan, true);
        }
        int me = Host.signInNew(unique("viewer")).id;
        api(me, "POST", "clan_members", "clan_id=" + clan);
        // The viewer's request is the only pending one, so index 0 of the pending list is that
        // request.
        api(owner, "PUT", "clan_members/approval/" + members(owner, clan, 0).getJSONObject(0).getInt("id"), "is_approved=1");
        MyClansActivity screen = clanScreen(me, clan);
        assertEquals("Leave", screen.tvjoin.getText().toString());
        // Scrolling to row 14 loads page two, so all 18 entries are held before the viewer leaves.
        screen.rlClansMembers.scrollToPosition(14);
        Host.waitUntil(() -> screen.members.size() == 18 && screen.members.get(17) != null);
        screen.joinClan.performClick();
        Host.waitUntil(() -> screen.tvjoin.getText().toString().equals("Join") && !screen.members.isEmpty());
        // After leaving, the list is reloaded from page one, so its first entry is the owner
        // again. The server then holds 17 approved members.
        assertEquals(owner, screen.members.get(0).getPlayerId());
        assertEquals(17, members(owner, clan, 1).length());
    }

    @Test
    public void aMembersPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        int owner = Host.signInNew(unique("owner")).id;
        int clan = newClan(owner, unique("retry"));
        // Fifteen joiners plus the owner make 16 members: one full page of fifteen and a single
        // member on page two.
        for (int i = 0; i < 15; i++) {
            join(owner, clan, true);
        }
        MyClansActivity screen = clanScreen(owner, clan);
        Host.waitUntil(() -> screen.members.size() == 15);
        ShadowAlertDialog.reset();
        ApiConfig.apiUrl = Host.server().host() + "/down/"; // page 2 meets a server error
        screen.rlClansMembers.scrollToPosition(14);
        // Waits both for the error dialog and for the loading flag to drop, so that a later scroll
        // is free to ask for page two again.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !screen.isLoadingMembers);
        Host.server(); // it answers again
        // A small scroll back fires the list's scroll handling again, which asks once more for the
        // page that failed.
        screen.rlClansMembers.scrollBy(0, -10);
        Host.waitUntil(() -> screen.members.size() == 16 && screen.members.get(15) != null);
    }

    @Test
    public void ownerApprovesRejectsAndRemoves() throws Exception {
        int owner = Host.signInNew(unique("owner")).id;
        int clan = newClan(owner, unique("own"));
        join(owner, clan, true);
        // first is the earlier of the two pending requests, and it is the one accepted below.
        int first = join(owner, clan, false);
        join(owner, clan, false);
        MyClansActivity screen = clanScreen(owner, clan);
        assertEquals("Edit", screen.tvjoin.getText().toString());
        screen.btnClanRequests.performClick();
        Host.waitUntil(() -> screen.requests.size() == 2);
        // Accepting row 0 approves first. The remaining row is then denied, which leaves no
        // requests and a total of 0.
        row(screen.rlClansRequests, 0, R.id.btn_req_accept).performClick();
        Host.waitUntil(() -> screen.requests.size() == 1);
        row(screen.rlClansRequests, 0, R.id.btn_req_deny).performClick();
        Host.waitUntil(() -> screen.requests.isEmpty() && screen.requestsResponse.getPage().getTotal() == 0);
        JSONArray in = members(owner, clan, 1);
        // The three approved members are the owner, the joiner approved during setup, and first,
        // who is listed last.
        assertEquals(3, in.length());
        assertEquals(first, in.getJSONObject(2).getInt("player_id"));

        screen.btnClanMembers.performClick();
        Host.waitUntil(() -> screen.members.size() == 3);
        // The first member row has no options button. Row 1's button opens a menu whose first item
        // removes that member.
        assertEquals(View.GONE, row(screen.rlClansMembers, 0, R.id.ivOptions).getVisibility());
        row(screen.rlClansMembers, 1, R.id.ivOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Host.waitUntil(() -> screen.members.size() == 2);
        // Once row 1 is removed, first moves up to the second place on the server.
        assertEquals(first, members(owner, clan, 1).getJSONObject(1).getInt("player_id"));
    }

    @Test
    public void createClanWithImageFromTheClansScreen() throws Exception {
        Host.signInNew(unique("founder"));
        String name = unique("made");
        ClansHomeActivity home = Host.open(new Intent(RuntimeEnvironment.getApplication(), ClansHomeActivity.class));
        home.newClan.performClick();
        NewClanActivity screen = Host.open(Host.nextStarted());
        tap(screen.clanNameContainer);
        screen.clanNameInput.setText(name);
        tap(screen.clanNameBtDone);
        tap(screen.findViewById(R.id.clan_desc_container));
        screen.clanDescInput.setText("Night quiz team");
        tap(screen.clanDescBtDone);
        // Picks the private type, which the server check at the end reads back as "private".
        tap(screen.llPrivate);

        // Granting camera permission and registering an activity for ACTION_IMAGE_CAPTURE lets the
        // avatar menu start a capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.findViewById(R.id.clan_bt_update_avatar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Clicks the menu item whose id is 1. The next line expects that click to have started an
        // activity for result.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns an 8x8 bitmap in the "data" extra as the capture result.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        screen.btSave.performClick();
        Host.waitUntil(screen::isFinishing);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isAdd", false));
        // A different player's keyword search confirms that the clan exists, is private, and has
        // an avatar URL under "/media/".
        JSONObject made = api(player(), "GET", "clans?keyword=" + name, null).getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("private", made.getString("type"));
        assertTrue(made.getString("avatar_url").contains("/media/"));
    }

    /** The owner's clan screen after its edit button opened NewClanActivity: both screens. */
    static Activity[] openEdit(int owner, int clan) throws Exception {
        MyClansActivity screen = clanScreen(owner, clan);
        // For the owner, joinClan is the Edit button, so this click starts NewClanActivity for
        // result with isEdit set.
        screen.joinClan.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("isEdit", false));
        return new Activity[]{screen, Host.open(edit)};
    }

    @Test
    public void ownerEditsTheClan() throws Exception {
        int owner = Host.signInNew(unique("owner")).id;
        String name = unique("edit");
        int clan = newClan(owner, name);
        Activity[] screens = openEdit(owner, clan);
        NewClanActivity edit = (NewClanActivity) screens[1];
        assertEquals(name, edit.clanName.getText().toString());
        edit.clanDescInput.setText("Renamed crew");
        edit.btSave.performClick();
        Host.waitUntil(edit::isFinishing);
        MyClansActivity screen = (MyClansActivity) screens[0];
        // The edit screen's result is handed to the clan screen with receiveResult, matched by
        // NewClanActivity's component, so the clan screen updates its description from it.
        shadowOf(screen).receiveResult(new Intent(screen, NewClanActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Renamed crew", screen.clanDesc.getText().toString());
        assertEquals("Renamed crew", api(owner, "GET", "clans/" + clan, null).getJSONObject("data").getString("description"));
    }

    @Test
    public void ownerDeletesTheClan() throws Exception {
        int owner = Host.signInNew(unique("owner")).id;
        int clan = newClan(owner, unique("gone"));
        Activity[] screens = openEdit(owner, clan);
        screens[1].findViewById(R.id.delete_clan).performClick();
        Host.waitUntil(screens[1]::isFinishing);
        shadowOf(screens[0]).receiveResult(new Intent(screens[0], NewClanActivity.class), Activity.RESULT_OK, shadowOf(screens[1]).getResultIntent());
        // A delete result closes the clan screen as well.
        assertTrue(screens[0].isFinishing());
        assertEquals("Clan not found.", api(owner, "GET", "clans/" + clan, null).getString("message"));
    }

    @Test
    public void sharedClanLinkOpensTheClan() throws Exception {
        int me = Host.signInNew(unique("sharer")).id;
        int clan = newClan(player(), unique("share"));
        MyClansActivity screen = clanScreen(me, clan);
        screen.findViewById(R.id.clan_bt_share_name).performClick();
        Host.idle(Duration.ofMillis(100));
        String text = shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is a message followed by the link, so everything from the first "http"
        // onward is taken as the link.
        String link = text.substring(text.indexOf("http"));
        assertTrue(link.contains("clan_id=" + clan));

        // Opens the shared link on the splash screen and then opens the home screen, which is
        // expected to go on to the clan.
        Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), SplashActivity.class));
        Host.idle(Duration.ofMillis(100));
        Host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // A one-element array lets the lambda keep the intent it matched.
        Intent[] next = new Intent[1];
        // Keeps taking started intents until one targets MyClansActivity, because other screens
        // may be started first.
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null && next[0].getComponent().getClassName().endsWith("MyClansActivity"));
        assertEquals(clan, new JSONObject(next[0].getStringExtra("clan")).getInt("id"));
    }
}
