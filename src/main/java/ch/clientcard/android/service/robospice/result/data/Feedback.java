package ch.clientcard.android.service.robospice.result.data;

/**
 * Body of /Feedback, which no screen calls yet.
 */
public class Feedback {
}
