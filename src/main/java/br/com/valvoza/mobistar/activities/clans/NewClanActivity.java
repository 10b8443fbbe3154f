/*
 * Lets the user create a clan, or edit or delete an existing one: name, description, public or
 * private type and an avatar image. onCreate fills the form from a "clan" JSON extra when the
 * "isEdit" extra is present. Name and description are typed into overlay alerts and copied to the
 * labels when those alerts close. Save calls ApiClient.createClan when no clan was passed and
 * ApiClient.updateClan otherwise. Each success returns RESULT_OK with an isAdd, isEdit or isDelete
 * flag and then finishes. The avatar runs from a popup menu through a permission check to the
 * camera or gallery, then onActivityResult, which sets avatarFile for the next request.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.GroupsResponse;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

/**
 * Edit mode depends on the clan field, not on the isEdit extra once onCreate has passed.
 */
public class NewClanActivity extends ErrorDialogActivity {

  @BindView(R.id.settings_bt_back)
  LinearLayout settingsBtBack;

  @BindView(R.id.settings_nav_bar)
  RelativeLayout settingsNavBar;

  @BindView(R.id.settings_nav_title)
  TextView settings_nav_title;

  @BindView(R.id.clan_bt_update_avatar)
  ImageView clanBtUpdateAvatar;

  @BindView(R.id.view_avatar)
  FrameLayout viewAvatar;

  @BindView(R.id.clan_img_avatar)
  CircleImageView clanImgAvatar;

  @BindView(R.id.profile_bt_update_name)
  ImageView profileBtUpdateName;

  @BindView(R.id.clan_name_container)
  RelativeLayout clanNameContainer;

  @BindView(R.id.clan_name)
  TextView clanName;

  @BindView(R.id.clan_name_alert)
  ConstraintLayout clanNameAlert;

  @BindView(R.id.clan_name_bt_close)
  ConstraintLayout clanNameBtClose;

  @BindView(R.id.clan_name_bt_done)
  AppCompatButton clanNameBtDone;

  @BindView(R.id.clan_desc_container)
  RelativeLayout clanDescContainer;

  @BindView(R.id.bt_save)
  FancyButton btSave;

  @BindView(R.id.clan_desc_alert)
  ConstraintLayout clanDescAlert;

  @BindView(R.id.clan_desc_bt_close)
  ConstraintLayout clanDescBtClose;

  @BindView(R.id.clan_desc_bt_done)
  AppCompatButton clanDescBtDone;

  /**
   * Visible-frame heights seen on the previous layout pass, in pixels; 0 means nothing is measured
   * yet, so the first pass only records a value.
   */
  private int clanNameLastHeight;
  private int clanDescLastHeight;

  /**
   * Guards against registering the global layout listeners twice and tells onDestroy whether there
   * is anything to remove.
   */
  private boolean layoutListenersAdded = false;

  @BindView(R.id.clan_desc)
  TextView clanDesc;

  @BindView(R.id.clan_name_input)
  EditText clanNameInput;

  @BindView(R.id.clan_desc_input)
  EditText clanDescInput;

  @BindView(R.id.llPublic)
  LinearLayout llPublic;

  @BindView(R.id.llPrivate)
  LinearLayout llPrivate;

  @BindView(R.id.delete_clan)
  TextView deleteClan;

  /**
   * Sent as "public" or "private"; defaults to public for a new clan.
   */
  boolean isPublic = true;

  @BindView(R.id.txt1)
  TextView txt1;

  @BindView(R.id.txt2)
  TextView txt2;

  @BindView(R.id.txt3)
  TextView txt3;

  @BindView(R.id.txt4)
  TextView txt4;

  @BindView(R.id.txt5)
  TextView txt5;

  @BindView(R.id.txt6)
  TextView txt6;

  /**
   * Stays null until the user picks or takes a picture, and is passed as is to both createClan and
   * updateClan.
   */
  File avatarFile;

  @BindView(R.id.ivPublic)
  ImageView ivPublic;

  @BindView(R.id.ivPrivate)
  ImageView ivPrivate;

  /**
   * Non-null switches bt_save from create to update and supplies the group id for update and
   * delete.
   */
  GroupsResponse.Group clan;

  /**
   * Reused by the layout listener on every pass, so no Rect is allocated per layout.
   */
  private final Rect clanNameVisibleFrame = new Rect();
  private final Rect clanDescVisibleFrame = new Rect();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_clan);
    ButterKnife.bind(this);

    // OR-ing in the underline flag keeps whatever paint flags the view already has.
    deleteClan.setPaintFlags(deleteClan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    clanDescBtDone.setTypeface(mediumFont);
    clanNameBtDone.setTypeface(mediumFont);
    btSave.setCustomTextFont(R.font.sf_pro_text_medium);

    Typeface boldFont = ResourcesCompat.getFont(this, R.font.sf_pro_text_bold);
    Typeface regularFont = ResourcesCompat.getFont(this, R.font.sf_pro_text_regular);
    Typeface mediumFont = ResourcesCompat.getFont(this, R.font.sf_pro_text_medium);
    Typeface semiboldFont = ResourcesCompat.getFont(this, R.font.sf_pro_text_semibold);

    deleteClan.setTypeface(semiboldFont);
    settings_nav_title.setTypeface(boldFont);
    clanName.setTypeface(boldFont);
    clanDesc.setTypeface(boldFont);
    txt1.setTypeface(boldFont);
    txt2.setTypeface(boldFont);
    txt3.setTypeface(boldFont);
    txt4.setTypeface(mediumFont);
    txt5.setTypeface(boldFont);
    txt6.setTypeface(mediumFont);
    clanNameInput.setTypeface(regularFont);
    clanDescInput.setTypeface(regularFont);

    findViewById(R.id.clanNameEditView).addOnLayoutChangeListener(new PillBackgroundListener());
    findViewById(R.id.clanDescEditView).addOnLayoutChangeListener(new PillBackgroundListener());

    // The extra is a JSON string that Gson parses into a Group; when it is missing, clan stays
    // null and the screen acts as "create".
    if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("clan")){
      clan = new Gson().fromJson(getIntent().getExtras().getString("clan"), GroupsResponse.Group.class);
    }

    // Registered before the edit-mode checks, so the overlay alerts already react to keyboard
    // changes when first shown.
    registerLayoutListeners();
    // Only the presence of "isEdit" matters, not its value; finish() does not return from
    // onCreate, so showAvatarMenu still runs after it.
    if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isEdit")){
      deleteClan.setVisibility(View.VISIBLE);
      if(clan == null){
        finish();
      }else{
        settings_nav_title.setText(R.string.edit_clan);
        this.clanName.setText(clan.getName());
        this.clanDesc.setText(clan.getDescription());

        this.clanNameInput.setText(clan.getName());
        this.clanDescInput.setText(clan.getDescription());
        // The type is compared ignoring case, and any value other than "public" selects private.
        if(clan.getType().equalsIgnoreCase("public")){
          isPublic = true;
          ivPublic.setImageResource(R.drawable.ic_check_game);
          ivPrivate.setImageResource(R.drawable.ic_uncheck_game);
        }else{
          ivPublic.setImageResource(R.drawable.ic_uncheck_game);
          ivPrivate.setImageResource(R.drawable.ic_check_game);
          isPublic = false;
        }

        MobistarUtils.loadAvatar(clan.getAvatarUrl(), this.clanImgAvatar);
      }
    }else{
      deleteClan.setVisibility(View.GONE);
    }
    showAvatarMenu();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (layoutListenersAdded) {
      clanNameAlert.getViewTreeObserver().removeOnGlobalLayoutListener(clanNameLayoutListener);
      clanDescAlert.getViewTreeObserver().removeOnGlobalLayoutListener(clanDescLayoutListener);
    }
  }

  private void showAvatarMenu() {
    // Menu item ids 1 and 2 are the cases handled in handleAvatarMenuItem.
    final PopupMenu avatarMenu = new PopupMenu(this, findViewById(R.id.clan_bt_update_avatar));
    avatarMenu.getMenu().add(0, 1, 1, R.string.tr_new_photo);
    avatarMenu.getMenu().add(0, 2, 2, R.string.tr_camera_roll);
    avatarMenu.setOnMenuItemClickListener(item -> handleAvatarMenuItem(item));

    findViewById(R.id.clan_bt_update_avatar).setOnClickListener(e -> avatarMenu.show());
  }

  @OnClick({
      R.id.clan_desc_container,
      R.id.clan_name_container,
      R.id.clan_name_bt_close,
      R.id.clan_desc_bt_close,
      R.id.clan_name_bt_done,
      R.id.clan_desc_bt_done,
      R.id.settings_bt_back,
      R.id.bt_save,
      R.id.llPublic,
      R.id.llPrivate
  })
  public void onViewClicked(View view) {
    // The clan_name_container and clan_desc_container cases only reveal their alert; the alert
    // hides again only when its input is accepted below.
    switch (view.getId()) {
      case R.id.clan_name_container:
        clanNameAlert.setVisibility(View.VISIBLE);
        break;
      case R.id.clan_desc_container:
        clanDescAlert.setVisibility(View.VISIBLE);
        break;
      // Close and done share one path, so closing also commits valid input. An empty name leaves
      // the label unchanged and hides the alert. A name rejected by isValidIdentifier shows an
      // error and returns before the alert is hidden, so it stays open.
      case R.id.clan_name_bt_close:
      case R.id.clan_name_bt_done:

        try {
          hideKeyboard();
          String clanName = clanNameInput.getText().toString().trim();
          if (!TextUtils.isEmpty(clanName)) {
            if (isValidIdentifier(clanName)) {
              // The check uses the trimmed name, but the label gets the untrimmed text.
              this.clanName.setText(clanNameInput.getText().toString());
            } else {
              showErrorDialog(getString(R.string.clanname_error_msg));
              return;
            }
          }
          clanNameAlert.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        break;
      // The description is trimmed first. For example, 61 characters after trimming are rejected
      // and keep the alert open, while 60 are accepted and the trimmed text goes to the label.
      case R.id.clan_desc_bt_close:
      case R.id.clan_desc_bt_done:

        try {
          hideKeyboard();
          String clanDesc = clanDescInput.getText().toString().trim();
          if (!TextUtils.isEmpty(clanDesc)) {
            if (clanDesc.length() > 60) {
              showErrorDialog(getString(R.string.clandesc_error_msg));
              return;
            }
            this.clanDesc.setText(clanDesc);
          }
          clanDescAlert.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        break;
      case R.id.settings_bt_back:
        finish();
        break;

      // The two rows act as a radio pair: each click sets isPublic and swaps both check icons.
      case R.id.llPrivate:
        isPublic = false;
        ivPublic.setImageResource(R.drawable.ic_uncheck_game);
        ivPrivate.setImageResource(R.drawable.ic_check_game);
        break;

      case R.id.llPublic:
        isPublic = true;
        ivPublic.setImageResource(R.drawable.ic_check_game);
        ivPrivate.setImageResource(R.drawable.ic_uncheck_game);
        break;

      // clan is null when no "clan" extra was parsed, which routes the save to creation.
      case R.id.bt_save:
        if (clan == null) {
          createClan();
        } else {
          updateClan();
        }
        break;
    }
  }


  /**
   * Validates the raw, untrimmed inputs, so whitespace-only text passes this check; an empty field
   * shows a toast and sends nothing.
   */
  private void createClan() {
    if (TextUtils.isEmpty(this.clanNameInput.getText().toString())) {
      Toast.makeText(this, getString(R.string.insert_clan_name), Toast.LENGTH_SHORT).show();
      return;
    }

    if (TextUtils.isEmpty(this.clanDescInput.getText().toString())) {
      Toast.makeText(this, getString(R.string.clan_desc_pop), Toast.LENGTH_SHORT).show();
      return;
    }

    // The progress indicator is dismissed at the start of both callbacks, on success and on error.
    AppUtils.showProgress(this, getString(R.string.please_wait));
    ApiClient.createClan(this,
        avatarFile,
        this.clanNameInput.getText().toString(),
        this.clanDescInput.getText().toString(),
        isPublic ? "public" : "private",
        new ApiCallback() {
          @Override
          public void onError(int code, String[] errors) {
            AppUtils.dismissProgress();
            // A first error of "connectionError" means the request failed at network level. All
            // other errors are listed through showErrorDialogs.
            if(errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")){
              showNoInternetDialog(NewClanActivity.this);
            }else{
              showErrorDialogs(errors);
            }
            Log.d("", "");
          }

          @Override
          public void onSuccess(JSONObject response) {
            AppUtils.dismissProgress();
            Log.d("", "");
            // The caller reads isAdd from the result intent.
            Intent intent = new Intent();
            intent.putExtra("isAdd", true);
            setResult(RESULT_OK, intent);
            finish();
          }
        });
  }

  /**
   * Reached only from delete_clan, which is visible only in edit mode, so this.clan is expected to
   * be non-null here.
   */
  private void removeClan() {
    AppUtils.showProgress(this, getString(R.string.please_wait));
    ApiClient.deleteClan(this, String.valueOf(this.clan.getGroupId()),
        new ApiCallback() {
          @Override
          public void onError(int code, String[] errors) {
            AppUtils.dismissProgress();
            if(errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")){
              showNoInternetDialog(NewClanActivity.this);
            }else{
              showErrorDialogs(errors);
            }
            Log.d("", "");
          }

          @Override
          public void onSuccess(JSONObject response) {
            AppUtils.dismissProgress();
            Log.d("", "");
            Intent intent = new Intent();
            intent.putExtra("isDelete", true);
            setResult(RESULT_OK, intent);
            finish();
          }
        });
  }

  /**
   * Compresses to JPEG at quality 90 and writes a fixed cache file named "image_", so each new
   * pick overwrites the previous file; it returns null if any step throws.
   */
  private File saveBitmapToFile(Bitmap bitmap) {
    try {

      //create a file to write bitmap data
      File f = new File(getCacheDir(), "image_");
      f.createNewFile();

      //Convert bitmap to byte array
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
      byte[] bitmapdata = bos.toByteArray();

      //write the bytes in file
      FileOutputStream fos = new FileOutputStream(f);
      fos.write(bitmapdata);
      fos.flush();
      fos.close();
      return f;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Uses the focused view's window token; with no focus it falls back to a new View that is not
   * attached to the window.
   */
  private void hideKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

    View view = getCurrentFocus();
    if (view == null) {
      view = new View(this);
    }

    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Request code 1 is shared by the permission request here and the camera activity result in
   * onActivityResult.
   */
  private void checkCameraPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    } else {
      launchCamera();
    }
  }

  private void checkGalleryPermission() {
    // On Android 10 (Q) and later no storage permission is requested, and the content picker is
    // opened directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      openGallery();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
    }
  }

  /**
   * Returns true for the two known item ids, marking the click as handled; any other id returns
   * false.
   */
  private boolean handleAvatarMenuItem(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case 1:
        checkCameraPermission();
        return true;

      case 2:
        checkGalleryPermission();
        return true;

      default:
        return false;
    }
  }

  private void launchCamera() {
    // The resolveActivity check avoids ActivityNotFoundException; with no camera app, nothing
    // happens.
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      startActivityForResult(takePictureIntent, 1);
    }
  }

  private void openGallery() {
    Intent intent = new Intent();
    // ACTION_GET_CONTENT with an image MIME type returns the chosen content URI through
    // data.getData().
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivityForResult(intent, 2);
    }
  }

  /**
   * Unlike createClan, empty fields return silently here with no toast.
   */
  private void updateClan() {
    if (TextUtils.isEmpty(this.clanNameInput.getText().toString())) {
      return;
    }

    if (TextUtils.isEmpty(this.clanDescInput.getText().toString())) {
      return;
    }

    AppUtils.showProgress(this, getString(R.string.please_wait));
    ApiClient.updateClan(this,
        avatarFile,
        this.clanNameInput.getText().toString().replace("#", ""),
        this.clanDescInput.getText().toString(),
        isPublic ? "public" : "private",
        String.valueOf(this.clan.getGroupId()),
        new ApiCallback() {
          @Override
          public void onError(int code, String[] errors) {
            AppUtils.dismissProgress();
            if(errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")){
              showNoInternetDialog(NewClanActivity.this);
            }else{
              showErrorDialogs(errors);
            }
            Log.d("", "");
          }

          @Override
          public void onSuccess(JSONObject response) {
            AppUtils.dismissProgress();
            Log.d("", "");
            Intent intent = new Intent();
            intent.putExtra("isEdit", true);
            try {
              if (response != null) {
                // The server's "data" object is passed back to the caller as a JSON string under
                // "clan"; a parse failure is logged, and RESULT_OK is still set.
                if(response.has("data")){
                  intent.putExtra("clan", response.getJSONObject("data").toString());
                }
              }
            }catch (Exception ex){
              ex.printStackTrace();
            }
            setResult(RESULT_OK, intent);
            finish();
          }
        });
  }

  /**
   * This is a separate no-argument overload, bound only to delete_clan.
   */
  @OnClick(R.id.delete_clan)
  public void onViewClicked() {
    removeClan();
  }

  /**
   * Handles the keyboard for both alerts: when the name alert is hidden it measures the
   * description alert instead. With a 150 px threshold, a change from 1800 to 1000 counts as the
   * keyboard opening, because 1800 > 1150. The bottom margin then becomes the alert height minus
   * the visible frame bottom. A later change from 1000 back to 1800 resets the margin to 0.
   */
  private ViewTreeObserver.OnGlobalLayoutListener clanNameLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {

      if (clanNameAlert.getVisibility() == View.GONE) {
        int activityRootViewVisibleHeight;
        clanDescAlert.getWindowVisibleDisplayFrame(clanDescVisibleFrame);
        activityRootViewVisibleHeight = clanDescVisibleFrame.height();
        if (clanDescLastHeight != 0) {
          if (clanDescLastHeight > activityRootViewVisibleHeight + 150) {
            // keyboard probably just became visible
            int padding = clanDescAlert.getHeight() - clanDescVisibleFrame.bottom;
            setBottomMargin(padding, clanDescAlert);
          } else if (clanDescLastHeight + 150 < activityRootViewVisibleHeight) {
            // keyboard probably just became hidden
            resetBottomMargin(clanDescAlert);
          }
        }
        clanDescLastHeight = activityRootViewVisibleHeight;
      } else {
        int activityRootViewVisibleHeight;
        clanNameAlert.getWindowVisibleDisplayFrame(clanNameVisibleFrame);
        activityRootViewVisibleHeight = clanNameVisibleFrame.height();
        if (clanNameLastHeight != 0) {
          if (clanNameLastHeight > activityRootViewVisibleHeight + 150) {
            // keyboard probably just became visible
            int padding = clanNameAlert.getHeight() - clanNameVisibleFrame.bottom;
            setBottomMargin(padding, clanNameAlert);
          } else if (clanNameLastHeight + 150 < activityRootViewVisibleHeight) {
            // keyboard probably just became hidden
            resetBottomMargin(clanNameAlert);
          }
        }
        clanNameLastHeight = activityRootViewVisibleHeight;
      }
    }
  };

  /**
   * Its body is empty; the description alert is adjusted by the first branch of
   * clanNameLayoutListener.
   */
  private ViewTreeObserver.OnGlobalLayoutListener clanDescLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
    }
  };

  /**
   * Safe to call repeatedly; only the first call adds the listeners.
   */
  protected void registerLayoutListeners() {

    if (layoutListenersAdded) return;

    clanNameAlert.getViewTreeObserver().addOnGlobalLayoutListener(clanNameLayoutListener);
    clanDescAlert.getViewTreeObserver().addOnGlobalLayoutListener(clanDescLayoutListener);
    layoutListenersAdded = true;
  }

  protected void resetBottomMargin(ConstraintLayout view) {
    // The cast requires the alert's parent to be a RelativeLayout; any other parent throws
    // ClassCastException here and in setBottomMargin.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
    lp.bottomMargin = 0;
    view.setLayoutParams(lp);
  }

  protected void setBottomMargin(int keyboardHeight, ConstraintLayout view) {
    Log.d("keyboard height", "" + keyboardHeight);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
    lp.bottomMargin = keyboardHeight;
    view.setLayoutParams(lp);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // On a grant, the check runs again and now launches the camera or gallery; a denial does
    // nothing.
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkCameraPermission();
        }
        break;
      }
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkGalleryPermission();
        }
        break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Bitmap bitmap = null;
    // Without EXTRA_OUTPUT the camera returns only a thumbnail Bitmap under the "data" extra.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      bitmap = (Bitmap) data.getExtras().get("data");
    }

    if (requestCode == 2 && resultCode == RESULT_OK) {
      if (data != null && data.getData() != null) {
        Uri imgUri = data.getData();

        try {
          // If decoding fails, the error is logged and bitmap stays null, so the avatar is left
          // unchanged.
          bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // A non-null bitmap replaces avatarFile with a freshly written cache file and updates the
    // preview at once.
    if (bitmap != null) {
      avatarFile = saveBitmapToFile(bitmap);
      clanImgAvatar.setImageBitmap(bitmap);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] byteArray = stream.toByteArray();
      String base64Avatar = Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
  }
}
