package app.report;

import java.util.ArrayList;

/**
 * Plain mutable holder. Its fields are public and unsynchronized.
 */
public final class PendingResults {

    public final ArrayList items = new ArrayList();

    public boolean ready;

    public boolean cancelled;

    public Object data;
}
