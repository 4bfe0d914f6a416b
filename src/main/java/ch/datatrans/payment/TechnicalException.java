package ch.datatrans.payment;

/**
 * A request could not be built or its answer not read.
 */
public class TechnicalException extends Exception {
    public TechnicalException(String message) {
        super(message);
    }

    public TechnicalException(String message, Throwable cause) {
        super(message, cause);
    }
}
