/*
 * Supplies the eight pages of a swipeable tutorial. Each page inflates the same layout, sets its
 * fonts, and fills a title, a description and an "n/8" counter chosen by position. The inflated
 * view doubles as the page key, so the identity check in isViewFromObject and the removal in
 * destroyItem both depend on instantiateItem returning the same view it added.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import br.com.valvoza.mobistar.R;

public class TutorialPagerAdapter extends PagerAdapter {

    /**
     * The isRTL argument is not kept, so page content and order are the same for either value.
     */
    public TutorialPagerAdapter(boolean isRTL){
    }

    @Override
    public int getCount() {
        // The count must stay equal to the number of switch cases and the "/8" in the counter
        // text; a page beyond case 7 would show the layout's default text.
        return 8;
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated without a parent and is added to the container below.
        ConstraintLayout view = (ConstraintLayout)  LayoutInflater.from(container.getContext()).inflate(R.layout.activity_tutorial_sub, null);

        TextView title = view.findViewById(R.id.tutorial_sub_title), description = view.findViewById(R.id.tutorial_sub_description);
        TextView tutorialNumber = view.findViewById(R.id.tutorial_number);
        Context ctx = view.getContext();
        // Both fonts are loaded from assets again for every page created, including pages the
        // pager recreates after destroying them.
        Typeface mediumFont = Typeface.createFromAsset(ctx .getAssets(), "fonts/SF-Pro-Text-Medium.otf");
        title.setTypeface(Typeface.createFromAsset(ctx .getAssets(), "fonts/SF-Pro-Text-Bold.otf"));
        description.setTypeface(mediumFont);
        tutorialNumber.setTypeface(mediumFont);
        // Each position picks its own string pair. For example, position 2 uses the third title
        // and description and shows "3/8". Adding "" turns the text into a plain String, so any
        // styling in the string resources is dropped.
        switch (position){
            case 0:
                title.setText(ctx.getText(R.string.tr_tutorial_first_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_first_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 1:
                title.setText(ctx.getText(R.string.tr_tutorial_second_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_second_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 2:
                title.setText(ctx.getText(R.string.tr_tutorial_third_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_third_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 3:
                title.setText(ctx.getText(R.string.tr_tutorial_fourth_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_fourth_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 4:
                title.setText(ctx.getText(R.string.tr_tutorial_fifth_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_fifth_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 5:
                title.setText(ctx.getText(R.string.tr_tutorial_sixth_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_sixth_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 6:
                title.setText(ctx.getText(R.string.tr_tutorial_seventh_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_seventh_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
            case 7:
                title.setText(ctx.getText(R.string.tr_tutorial_eighth_title) + "");
                description.setText(ctx.getText(R.string.tr_tutorial_eighth_description) + "");
                tutorialNumber.setText(position + 1 +"/8");
                break;
        }
        // The pager does not add the page itself; it must be added here, and the returned object
        // is the key the pager later passes back.
        container.addView(view);
        return view;

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key is the page view itself, so a plain reference comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast matches the ConstraintLayout that instantiateItem returned for this page.
        container.removeView((ConstraintLayout) object);
    }
}
