// Stand-in for Branch's error (never raised here).
package io.branch.referral;

public class BranchError {
}
