// Stand-in for the Zendesk core SDK: keeps the account settings and the identity; no Zendesk service is called.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public boolean isInitialized() {
        return zendeskUrl != null && identity != null;
    }
}
