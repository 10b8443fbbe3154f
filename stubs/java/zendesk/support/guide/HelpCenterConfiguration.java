// Stand-in for the Zendesk help-centre configuration: the section ids to show; show() opens HelpCenterActivity.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

public class HelpCenterConfiguration {

    public static class Builder {

        private long[] sectionIds = new long[0];

        public Builder withArticlesForSectionIds(Long... sectionIds) {
            this.sectionIds = new long[sectionIds.length];
            for (int i = 0; i < sectionIds.length; i++) {
                this.sectionIds[i] = sectionIds[i];
            }
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class).putExtra("sectionIds", sectionIds));
        }
    }
}
