/*
 * Lists archived games a page at a time and unlocks a tapped game with a code and, when the server
 * asks, a password. loadGames sends the current page to ApiClient.loadArchiveShows, and
 * gamesCallback appends the result to games. While a page is pending, a null entry at the end of
 * games stands for the loading row. Paginate calls onLoadMore near the end of the list and is told
 * to stop through isLoading and allLoaded. A tap opens the code dialog, and unlockGame either
 * opens the password dialog or starts TutorialGameActivity with the returned questions and timing
 * values. A global layout listener lifts whichever input dialog is visible above the soft
 * keyboard.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.NextGamesAdapter;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.GamesResponse;
import br.com.valvoza.mobistar.utils.RecyclerTapListener;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.Gson;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnblockGamesActivity extends ErrorDialogActivity {
    RecyclerView pastGamesList;
    LinearLayout emptyView;
    NextGamesAdapter gamesAdapter;
    ConstraintLayout codeInputContainer, privateInputContainer, codeCloseButton, privateCloseButton;
    TextView privateAlertText, codeTitle, codeAlertText;
    AppCompatButton privateDoneButton, codeDoneButton;
    EditText privateInput, codeInput;
    GamesResponse.Game selectedGame;
    RecyclerPaginate.Builder paginator;
    /**
     * A 1-based page number, sent as a string. onLoadMore raises it before each request, and
     * onError lowers it again for pages after the first.
     */
    int page = 1;
    /**
     * Starts true and is cleared only when a page request finishes, so isLoading() reports busy until the
     * first page has arrived.
     */
    boolean isLoading = true;
    /**
     * Set once a page comes back with no games. hasLoadedAllItems returns it, which stops Paginate
     * from asking for more.
     */
    boolean allLoaded;
    /**
     * Read from the launching intent with a default of 5 each, and passed on to the tutorial
     * screen under the same keys.
     */
    int correctAnswerTime, answerCollectTime, questionsBetweenTime;
    // A null entry at the end of the list marks the loading row.
    ArrayList<GamesResponse.Game> games = new ArrayList<>();
    /**
     * Height of the last measured visible frame while the code dialog is showing; 0 means nothing
     * has been measured yet.
     */
    private int codeLayoutHeight;
    /**
     * Same as codeLayoutHeight, but tracked while the code dialog is hidden.
     */
    private int privateLayoutHeight;
    /**
     * One callback is shared by every page request, including the first one sent from onCreate.
     */
    private ApiCallback gamesCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errors) {
            // The failed page is asked for again by the next load.
            if (page > 1) page--;
            isLoading = false;
            removeLoadingItem();
            AppUtils.dismissProgress();
            // Only an errors array whose first entry is "connectionError" (in any case) opens the
            // no-internet dialog; a null or empty array goes to showErrorDialogs.
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(UnblockGamesActivity.this);
            } else {
                showErrorDialogs(errors);
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            // The loading row is removed before new games are appended, so they follow the real
            // rows. Example: [g1..g10, null] loses the null, then 10 more games give 20 entries.
            removeLoadingItem();
            isLoading = false;
            AppUtils.dismissProgress();
            // A null body only clears the loading state and leaves the list's visibility as it
            // was.
            if (object != null) {
                Gson mapper = new Gson();

                GamesResponse gamesResponse = mapper.fromJson(object.toString(), GamesResponse.class);

                if (gamesResponse != null && gamesResponse.getGames() != null
                        && gamesResponse.getGames().size() > 0) {

                    games.addAll(gamesResponse.getGames());
                    // The whole accumulated list is handed to the adapter on every page, not just
                    // the new games.
                    gamesAdapter.setItems(games);
                } else {
                    // A page with no rows is past the last one.
                    allLoaded = true;
                }
                // The empty view shows only when nothing has been loaded at all. An empty later
                // page, with games already listed, keeps the list visible.
                if (games.size() <= 0) {
                    pastGamesList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                pastGamesList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Selection comes from RecyclerTapListener, whose position indexes games directly. Both inputs
     * are cleared so that text typed for a previous game is not resent.
     */
    private void onGameSelected(View view, int position) {
        codeInput.setText("");
        privateInput.setText("");
        selectedGame = games.get(position);
        codeInputContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The blocking progress dialog is shown only for the first page; later pages show the loading
     * row at the end of the list.
     */
    private void loadGames() {
        if (page == 1) {
            AppUtils.showProgress(this, getString(R.string.please_wait));
        }
        ApiClient.loadArchiveShows(this, gamesCallback, String.valueOf(page));
    }


    /**
     * The index reported as removed is the size after removal, which equals the old last index.
     * Example: 11 entries drop the null at index 10, leave 10, and report item 10 as removed.
     */
    private void removeLoadingItem() {
        if (games.size() > 0) {
            if (games.get(games.size() - 1) == null) {
                games.remove(games.size() - 1);
                gamesAdapter.notifyItemRemoved(games.size());
            }
        }
    }

    /**
     * Skipped when the activity is finishing, so that no dialog is opened on a window that is
     * closing.
     */
    private void showMessageDialog(String message) {
        if (isFinishing()) return;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        AlertDialog dialog = alert.create();
        dialog.setMessage(message);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Returns early when the password dialog is already open, so a repeated password-required
     * reply does not clear what the user has typed.
     */
    private void showPasswordDialog() {
        if (privateInputContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        CircleImageView avatarView = findViewById(R.id.promotor_img_avatar);
        TextView nameView = findViewById(R.id.promotorName);
        nameView.setTypeface(boldFont);
        TextView priceView = findViewById(R.id.promotorPrice);
        priceView.setTypeface(boldFont);
        TextView dateView = findViewById(R.id.promotorDate);
        // The header shows the selected game's promoter with an "@" prefix, its amount formatted
        // as currency, its date and its cover image.
        nameView.setText("@" + selectedGame.getPromoter());
        priceView.setText(MobistarUtils.formatCurrencyInt(selectedGame.getAmount()));
        dateView.setText(selectedGame.getFormattedDate());
        Glide.with(this)
                .load(selectedGame.getCover())
                .placeholder(R.drawable.avatar_yellow)
                .into(avatarView);

        privateInput.setText("");
        privateInputContainer.setVisibility(View.VISIBLE);
        // The Done handler is set again each time the dialog opens, replacing the previous one. It
        // resends the code still held in codeInput (the code dialog hides it but does not clear
        // it) together with the password.
        privateDoneButton.setOnClickListener(view -> {
            AppUtils.hideKeyboard(this);
            if (TextUtils.isEmpty(privateInput.getText().toString())) {
                Toast.makeText(this, R.string.enter_passowrd, Toast.LENGTH_SHORT).show();
                return;
            }
            unlockGame(codeInput.getText().toString(), privateInput.getText().toString());
            privateInput.setText("");
        });
    }

    /**
     * Does nothing unless a game has been tapped. The same path serves the code-only request and
     * the request with code and password.
     */
    private void unlockGame(String code, String password) {
        if (selectedGame == null) return;
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.unlockGame(this, code, password, new ApiCallback() {
            @Override
            public void onError(int errorCode, String[] errors) {
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(UnblockGamesActivity.this);
                } else {
                    showErrorDialogs(errors);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                AppUtils.dismissProgress();
                Log.d("", "");
                try {
                    // The password flag is checked first. When it is true, the password dialog
                    // opens and nothing else in the reply is read.
                    if (object.has("is_password_required") && object.getBoolean("is_password_required")) {
                        showPasswordDialog();
                    } else {
                        // Needs a success flag of true and an object under data with a questions
                        // entry. Any other reply shows the server's message, or the default
                        // no-questions text when there is no message.
                        if (object.has("success") &&
                                object.has("data") &&
                                object.optJSONObject("data") != null &&
                                object.getJSONObject("data").has("questions") && object.getBoolean("success")) {
                            JSONArray tutorialQuestions = object.getJSONObject("data").getJSONArray("questions");
                            if(tutorialQuestions!=null){
                                Intent activityIntent = new Intent(UnblockGamesActivity.this, TutorialGameActivity.class);
                                try {
                                    // The questions go over as a JSON string, with the three
                                    // timing values under the same extra names this activity reads
                                    // in onCreate.
                                    activityIntent.putExtra("questions", tutorialQuestions.toString());

                                    activityIntent.putExtra("tutorialCorrectAnswerTime", correctAnswerTime);
                                    activityIntent.putExtra("tutorialQuestionsBetweenTime", questionsBetweenTime);
                                    activityIntent.putExtra("tutorialAnswerCollectTime", answerCollectTime);
                                    startActivity(activityIntent);
                                    // Both dialogs are hidden only after the tutorial has been
                                    // started.
                                    privateInputContainer.setVisibility(View.GONE);
                                    codeInputContainer.setVisibility(View.GONE);
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            } else {
                                showMessageDialog(object.has("message") ? object.getString("message") :
                                        getString(R.string.no_tutorial_questions));
                            }

                        } else {
                            showMessageDialog(object.has("message") ? object.getString("message") :
                                    getString(R.string.no_tutorial_questions));

                        }
                    }


                } catch (Exception exp) {
                    exp.printStackTrace();

                }

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unblock_games);
        // The defaults of 5 apply when the caller did not pass these extras.
        correctAnswerTime = getIntent().getIntExtra("tutorialCorrectAnswerTime", 5);
        answerCollectTime = getIntent().getIntExtra("tutorialAnswerCollectTime", 5);
        questionsBetweenTime = getIntent().getIntExtra("tutorialQuestionsBetweenTime", 5);
        TextView navHeader = findViewById(R.id.nav_header);
        navHeader.setTypeface(boldFont);

        TextView privateTitle = findViewById(R.id.privateTitle);
        privateTitle.setTypeface(boldFont);


        privateInput = findViewById(R.id.private_alert_input);
        privateInput.setTypeface(regularFont);

        findViewById(R.id.private_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());
        findViewById(R.id.code_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());


        privateAlertText = findViewById(R.id.private_alert_txt);
        privateAlertText.setTypeface(mediumFont);

        privateDoneButton = findViewById(R.id.private_alert_bt_done);
        privateDoneButton.setTypeface(boldFont);

        privateInput = findViewById(R.id.private_alert_input);
        privateInput.setTypeface(regularFont);

        codeInput = findViewById(R.id.code_alert_input);
        codeInput.setTypeface(boldFont);

        codeDoneButton = findViewById(R.id.code_alert_bt_done);
        codeDoneButton.setTypeface(boldFont);

        codeAlertText = findViewById(R.id.code_alert_txt);
        codeAlertText.setTypeface(mediumFont);

        codeTitle = findViewById(R.id.codeTitle);
        codeTitle.setTypeface(boldFont);

        // An empty code is ignored with no message. The code dialog is hidden before the request,
        // so the password dialog can take its place, and the layout listener then tracks the
        // password dialog because the code dialog is GONE.
        codeDoneButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(codeInput.getText().toString())) return;
            AppUtils.hideKeyboard(this);
            codeInputContainer.setVisibility(View.GONE);
            unlockGame(codeInput.getText().toString(), "");
        });

        privateInputContainer = findViewById(R.id.private_input_container);

        privateCloseButton = findViewById(R.id.private_alert_bt_close);
        // Closing only hides the dialog; the typed text stays until the next game is selected or
        // the dialog is opened again.
        privateCloseButton.setOnClickListener(view -> {
            privateInputContainer.setVisibility(View.GONE);
            AppUtils.hideKeyboard(this);
        });


        codeInputContainer = findViewById(R.id.code_input_container);

        codeCloseButton = findViewById(R.id.code_alert_bt_close);
        codeCloseButton.setOnClickListener(view -> {
            codeInputContainer.setVisibility(View.GONE);
            AppUtils.hideKeyboard(this);
        });
        emptyView = findViewById(R.id.llNoShow);
        // Shown until the first page arrives with at least one game.
        emptyView.setVisibility(View.VISIBLE);

        pastGamesList = findViewById(R.id.rlGamesPast);
        pastGamesList.setHasFixedSize(true);
        pastGamesList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's own selection callback is empty; taps are handled by the
        // RecyclerTapListener added below.
        gamesAdapter = new NextGamesAdapter(this, new NextGamesAdapter.OnGameSelectedListener() {
            @Override
            public void onGameSelected(GamesResponse.Game game, boolean isUnlocked) {
            }
        }, true);

        findViewById(R.id.bt_back).setOnClickListener(view -> {

            finish();
        });


        pastGamesList.addOnItemTouchListener(new RecyclerTapListener(this, (view, position) -> {
            onGameSelected(view, position);
        }));
        pastGamesList.setAdapter(gamesAdapter);
        // The isLoading flag keeps Paginate from calling onLoadMore while the first page is still
        // pending.
        paginator = Paginate.with(pastGamesList, new Paginate.Callbacks() {
            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public void onLoadMore() {
                // Marked busy before the request, so isLoading() reports loading until this page returns.
                isLoading = true;
                page++;
                // A second null entry is not added when one already ends the list.
                if (games.get(games.size() - 1) != null) {
                    games.add(null);
                }
                gamesAdapter.notifyItemInserted(games.size() - 1);
                loadGames();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return allLoaded;
            }
        });
        paginator.build();
        // Paginate's loading list item is switched on, and a load is triggered when the list is
        // within 2 items of its end.
        paginator.addLoadingListItem(true);
        paginator.setLoadingTriggerThreshold(2);
        // The first page is requested directly; Paginate only asks for the pages after it.
        loadGames();
        attachKeyboardListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed only if attachKeyboardListeners registered them.
        if (keyboardListenersAttached) {
            privateInputContainer.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(privateLayoutListener);
            codeInputContainer.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(codeLayoutListener);
        }
    }

    private boolean keyboardListenersAttached = false;

    /**
     * Reused on every layout pass, so the measurements allocate nothing.
     */
    private final Rect codeContainerRect = new Rect();
    private final Rect privateContainerRect = new Rect();

    // Moves the visible input dialog above the soft keyboard when the visible frame shrinks, and back when it grows.
    private ViewTreeObserver.OnGlobalLayoutListener privateLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            // The code dialog's visibility decides which dialog is measured: when the code dialog
            // is GONE the password dialog is tracked, and otherwise the code dialog is.
            if (codeInputContainer.getVisibility() == View.GONE) {
                privateInputContainer.getWindowVisibleDisplayFrame(privateContainerRect);

                int privateLayoutRectHeight = privateContainerRect.height();

                // The first measurement only records a baseline, because there is nothing to
                // compare it with.
                if (privateLayoutHeight != 0) {
                    // A shrink of more than 150 pixels is taken as the keyboard opening. Example:
                    // a baseline of 1800 and a new height of 1000 gives 1800 > 1150. The bottom
                    // margin then becomes the container height minus the visible bottom, for
                    // example 1920 - 1100 = 820. A growth of more than 150 resets the margin, and
                    // smaller changes leave it alone.
                    if (privateLayoutHeight > privateLayoutRectHeight + 150) {
                        int bottomMargin = privateInputContainer.getHeight() - privateContainerRect.bottom;
                        setLayoutMargin(bottomMargin, privateInputContainer);
                    } else if (privateLayoutHeight + 150 < privateLayoutRectHeight) {
                        resetLayoutMargin(privateInputContainer);
                    }
                }
                privateLayoutHeight = privateLayoutRectHeight;

            } else {

                codeInputContainer.getWindowVisibleDisplayFrame(codeContainerRect);

                int codeLayoutRectHeight = codeContainerRect.height();

                if (codeLayoutHeight != 0) {
                    if (codeLayoutHeight > codeLayoutRectHeight + 150) {
                        int bottomMargin = codeInputContainer.getHeight() - codeContainerRect.bottom;
                        setLayoutMargin(bottomMargin, codeInputContainer);
                    } else if (codeLayoutHeight + 150 < codeLayoutRectHeight) {
                        resetLayoutMargin(codeInputContainer);
                    }
                }
                codeLayoutHeight = codeLayoutRectHeight;
            }

        }
    };
    /**
     * Registered but does nothing; the code dialog is handled by the other listener's second
     * branch.
     */
    private ViewTreeObserver.OnGlobalLayoutListener codeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
        }
    };

    /**
     * The flag stops double registration and tells onDestroy whether there is anything to remove.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        privateInputContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(privateLayoutListener);
        codeInputContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(codeLayoutListener);
        keyboardListenersAttached = true;
    }

    /**
     * The cast needs each container's parent to be a RelativeLayout; another parent type throws
     * ClassCastException.
     */
    protected void resetLayoutMargin(ConstraintLayout layoutView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutView.getLayoutParams();

        params.bottomMargin = 0;
        layoutView.setLayoutParams(params);
    }

    /**
     * The keyboardHeight argument receives the computed bottom margin, which the caller takes from
     * the container height minus the visible frame's bottom.
     */
    protected void setLayoutMargin(int keyboardHeight, ConstraintLayout layoutView) {
        Log.d("keyboard height", keyboardHeight + "");

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutView.getLayoutParams();

        params.bottomMargin = keyboardHeight;
        layoutView.setLayoutParams(params);
    }


}
