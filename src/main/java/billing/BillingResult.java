/*
 * Holds one response code and its message. The predicates split codes into success, user cancel
 * and failure, and failure is every other code, RESULT_ITEM_UNAVAILABLE and RESULT_ITEM_NOT_OWNED
 * included.
 */
package billing;

/**
 * The store's response code for one billing call, with a message to show.
 */
public class BillingResult {
    /**
     * The constants and the constructor are package-private, so results are only built inside the
     * billing package.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESULT_OK;
    }

    public boolean isCancelled() {
        return response == RESULT_USER_CANCELED;
    }

    /**
     * A cancelled call is not a failure.
     */
    public boolean isFailure() {
        return !isSuccess() && !isCancelled();
    }

    public String getMessage() {
        return message;
    }
}
