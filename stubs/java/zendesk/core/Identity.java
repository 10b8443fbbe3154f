// Stand-in for the Zendesk identity type.
package zendesk.core;

public interface Identity {
}
