// Stand-in for the Zendesk callback type (named by the SDK's model interfaces in src/main/java/zendesk).
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
}
