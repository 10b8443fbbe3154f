// Stand-in for the Zendesk Support type SupportSdkSettings (named by the SDK's model interfaces in src/main/java/zendesk).
package zendesk.support;

public class SupportSdkSettings {
}
