// Stand-in for the Zendesk Support type SectionItem (named by the SDK's model interfaces in src/main/java/zendesk).
package zendesk.support;

public class SectionItem implements HelpItem {
}
