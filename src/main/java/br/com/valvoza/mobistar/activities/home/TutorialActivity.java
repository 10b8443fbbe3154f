package br.com.valvoza.mobistar.activities.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.helpers.TutorialPagerAdapter;

import com.tmall.ultraviewpager.IUltraIndicatorBuilder;
import com.tmall.ultraviewpager.UltraViewPager;

/**
 * Vertical, non-looping tutorial pager with a page indicator, a back button and a next button.
 */
public class TutorialActivity extends ErrorDialogActivity {

    UltraViewPager pager;

    private void initViews() {
        findViewById(R.id.tutorial_bt_container).addOnLayoutChangeListener(new PillBackgroundListener());
        ((TextView) findViewById(R.id.tutorial_nav_header)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tutorial_lb_next)).setTypeface(mediumFont);
        ImageView bgImage = findViewById(R.id.iv_bg);
        setupPager();
        setupNavButtons();
    }

    private void setupPager() {
        pager = findViewById(R.id.ultra_viewpager);


        // Must set up the direction of the scroll.
        pager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL);
        // The adapter is built with false.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(false);
        pager.setAdapter(adapter);

        pager.initIndicator();

        IUltraIndicatorBuilder indicatorBuilder = pager.getIndicator();
        // The indicator runs vertically, matching the vertical scroll mode.
        indicatorBuilder.setOrientation(UltraViewPager.Orientation.VERTICAL);
        indicatorBuilder.setFocusColor(Color.WHITE);
        // Same white at alpha 50 of 255, about 20% opacity.
        indicatorBuilder.setNormalColor(Color.argb(50, Color.red(Color.WHITE),
                Color.green(Color.WHITE), Color.blue(Color.WHITE)));
        // Converts 8 dp to pixels for the current density, e.g. 8 × 3.0 = 24 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());

        indicatorBuilder.setRadius(pixels);
        pager.getIndicator().setGravity(Gravity.TOP);
        pager.getIndicator().setMargin(50, 140, 0, 0);
        // The indicator is built only after every setting above is applied.
        pager.getIndicator().build();
        // Paging stops at the last page instead of wrapping to the first.
        pager.setInfiniteLoop(false);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void setupNavButtons() {
        findViewById(R.id.tutorial_bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tutorial_bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.scrollNextPage();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        initViews();
    }
}
