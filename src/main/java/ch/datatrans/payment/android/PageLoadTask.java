package ch.datatrans.payment.android;

import java.util.TimerTask;

/**
 * Fires when a page took longer than the client's delay: the client then reports a time-out on its
 * own handler's thread.
 */
class PageLoadTask extends TimerTask {
    private final InjectingWebViewClient client;

    PageLoadTask(InjectingWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        InjectingWebViewClient.getHandlerOf(client).post(new ErrorNotifier(this));
    }

    static InjectingWebViewClient getClientOf(PageLoadTask task) {
        return task.client;
    }
}
