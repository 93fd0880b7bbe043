// Stands in for Branch's io.branch.referral.BranchError (io.branch.sdk.android:library): the error
// a Branch callback is handed.
package io.branch.referral;

public class BranchError {
}
