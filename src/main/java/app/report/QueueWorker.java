package app.report;

import holder.FragmentHolder;

import java.util.logging.Level;

/**
 * Delivers queued posts until nothing arrives within a 1000 ms wait, then clears running and
 * exits.
 */
public final class QueueWorker implements Runnable {

    public final Consumer consumer;

    public final FragmentHolder queue;

    public volatile boolean running;

    public QueueWorker(Consumer consumer) {
        this.consumer = consumer;
        this.queue = new FragmentHolder(4, false);
    }

    @Override
    public final void run() {
        try {
            while (true) {
                PendingPost pendingPost;
                synchronized (this.queue) {
                    if (this.queue.head == null) {
                        this.queue.wait(1000);
                    }
                    pendingPost = this.queue.poll();
                }
                if (pendingPost == null) {
                    // Polled again under this worker's lock, and running is cleared only if that
                    // poll is also empty.
                    synchronized (this) {
                        pendingPost = this.queue.poll();
                        if (pendingPost == null) {
                            this.running = false;
                            return;
                        }
                    }
                }
                this.consumer.deliver(pendingPost);
            }
        } catch (InterruptedException e) {
            this.consumer.logger.log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
        } finally {
            // running is cleared on every exit, including interruption.
            this.running = false;
        }
    }
}
