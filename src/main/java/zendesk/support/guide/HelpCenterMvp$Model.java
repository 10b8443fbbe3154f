/*
 * Model contract for help-center search; results arrive through each call's callback, not a return
 * value.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.SearchArticle;
import zendesk.support.SupportSdkSettings;

public interface HelpCenterMvp$Model {
   void getSettings(ZendeskCallback<SupportSdkSettings> callback);

   /**
    * Narrows a text query by category, section and label filters.
    */
   void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, ZendeskCallback<List<SearchArticle>> callback);
}
