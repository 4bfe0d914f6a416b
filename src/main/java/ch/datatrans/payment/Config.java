package ch.datatrans.payment;

/**
 * Library-wide switches. altMode selects the alternate request layout.
 */
final class Config {
    static boolean altMode = false;
}
