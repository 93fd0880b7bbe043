/*
 * Wraps a BillingResult as a checked exception that carries the result's message.
 */
package billing;

/**
 * Thrown when a billing query fails, with the store's message.
 */
public class BillingException extends Exception {

    public BillingException(BillingResult result) {
        super(result.getMessage());
    }
}
