// Stand-in for the Zendesk help-centre configuration: the section ids to show; show() opens HelpCenterActivity.
package zendesk.support.guide;

import android.app.Activity;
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
            Intent intent = new Intent(context, HelpCenterActivity.class).putExtra("sectionIds", sectionIds);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
