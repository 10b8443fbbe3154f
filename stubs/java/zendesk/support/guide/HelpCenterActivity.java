// Stand-in for the Zendesk help centre: a plain screen naming the help centre and the sections asked for (no articles are fetched).
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;

import zendesk.support.Support;

public class HelpCenterActivity extends Activity {

    public static HelpCenterConfiguration.Builder builder() {
        return new HelpCenterConfiguration.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long[] sections = getIntent().getLongArrayExtra("sectionIds");
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("Help Centre\n\n"
                + (sections == null || sections.length == 0 ? "All sections" : "Sections " + Arrays.toString(sections))
                + (Support.INSTANCE.isInitialized() ? "" : "\n\nSupport is not initialised."));
        setContentView(text);
    }
}
