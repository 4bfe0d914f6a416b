package ch.clientcard.android.service.robospice.data;

/**
 * Body of a RestService endpoint that no screen calls yet.
 */
public class NewsSeenData {
}
