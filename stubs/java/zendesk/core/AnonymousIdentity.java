// Stand-in for the Zendesk anonymous identity.
package zendesk.core;

public class AnonymousIdentity implements Identity {
}
