package ch.datatrans.payment;

/**
 * The server could not be reached or refused the connection. Unchecked, so SSL setup can throw it
 * past its declared SSLException.
 */
public class NetworkException extends RuntimeException {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
