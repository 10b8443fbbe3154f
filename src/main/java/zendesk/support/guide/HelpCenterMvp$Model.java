package zendesk.support.guide;

import e.j.d.f_2;

import java.util.List;

import zendesk.support.SearchArticle;
import zendesk.support.SupportSdkSettings;

public interface HelpCenterMvp$Model {
   void getSettings(f_2<SupportSdkSettings> callback);

   /**
    * Returns void, so matching articles reach the caller only through callback.
    */
   void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, f_2<List<SearchArticle>> callback);
}
