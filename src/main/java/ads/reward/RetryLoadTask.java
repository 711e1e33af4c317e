package ads.reward;

import android.content.Context;

/**
 * Posted after a failed preload. It reloads the same id with retryCount raised by one and a null
 * callback, so the retry stays on the preload path.
 */
public final class RetryLoadTask implements Runnable {

    public final Context context;

    public final int id;

    public RetryLoadTask(Context context, int id, int retryCount) {
        this.context = context;
        this.id = id;
        this.retryCount = retryCount;
    }

    public final int retryCount;

    @Override
    public final void run() {
        AdManagerHolder.loadRewardVideo(
                this.id, this.retryCount + 1, null, this.context);
    }
}
