/*
 * Fills a plain ListView with winner rows from a list of JSON objects. For each row it shows the
 * player's avatar from its URL, with a default image while loading or on failure, along with the
 * bold username and a pill that combines the prize and points. Item ids are just positions.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.UserProfile;

import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONObject;

public class WinnerAdapter extends BaseAdapter {
 private Context context; //context
 private List<JSONObject> items; //data source of the list adapter

 //public constructor
 public WinnerAdapter(Context context, List<JSONObject> items) {
  this.context = context;
  this.items = items;
 }

 @Override
 public int getCount() {
  return items.size();
 }

 @Override
 public Object getItem(int position) {
  return items.get(position);
 }

 @Override
 public long getItemId(int position) {
  // The id is the position, so it changes whenever the list is reordered.
  return position;
 }

 @Override
 public View getView( int position, View convertView, ViewGroup parent) {
  // A new row is inflated and filled on each call, so the row never shows data from an earlier
  // position.
  View view = LayoutInflater.from(context).inflate(R.layout.row_winner, parent, false);
  JSONObject item = items.get(position);
  UserProfile userProfile = new UserProfile(item);
  Typeface boldFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/SF-Pro-Text-Bold.otf");

  ImageView avatarView = view.findViewById(R.id.winner_img_avatar);
  Glide.with(avatarView.getContext()).load(userProfile.avatarUrl).placeholder(R.drawable.avatar).into(avatarView); //load avatar image
  TextView nameTextView = view.findViewById(R.id.winner_lb_name);
  nameTextView.setTypeface(boldFont);
  nameTextView.setText(userProfile.username);
  TextView pillView = view.findViewById(R.id.winner_lb_amount);
  pillView.addOnLayoutChangeListener(new PillBackgroundListener());
  pillView.setTypeface(boldFont);
  // A missing or non-numeric prize or points value counts as 0, so a row with neither key still
  // gets a pill built from 0 and 0.
  int prize = item.optInt("prize", 0);
  int points = item.optInt("points", 0);
  pillView.setText(MobistarUtils.formatPriceAndPoints(prize, points, true));
  return view;
 }
}
