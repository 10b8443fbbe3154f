// Stand-in for Branch's link properties: control parameters and feature of a short link.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {

    private final Map<String, String> controlParams = new LinkedHashMap<>();
    private String feature;

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public Map<String, String> getControlParams() {
        return controlParams;
    }

    public String getFeature() {
        return feature;
    }
}
