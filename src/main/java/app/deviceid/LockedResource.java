/*
 * Wraps a Glide resource so that a recycle request made while locked is deferred until unlock().
 * locked and recycled together set the order: recycle() while locked only marks the wrapper, and
 * the later unlock() completes the release. Instances go back to a thread-safe pool built with
 * IdProvider mode 0.
 */
package app.deviceid;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.pool.FactoryPools;

import androidx.core.util.Pools;
import com.bumptech.glide.util.pool.StateVerifier;

public final class LockedResource implements Resource, FactoryPools.Poolable {
    /**
     * create() for mode 0 makes a new LockedResource, and 20 caps how many released instances the
     * pool keeps.
     */
    public static final Pools.Pool POOL = FactoryPools.threadSafe(20, new IdProvider(0));
    public boolean locked;
    public boolean recycled;
    public Resource resource;
    public final StateVerifier stateVerifier = StateVerifier.newInstance();

    @Override
    public final Class getResourceClass() {
        return resource.getResourceClass();
    }

    @Override
    public final StateVerifier getVerifier() {
        return stateVerifier;
    }

    /**
     * Throws when not locked; otherwise it clears locked and finishes a pending recycle, e.g.
     * locked true and recycled true leads to recycle(), which releases the wrapped resource and
     * pools this wrapper.
     */
    public final synchronized void unlock() {
        stateVerifier.throwIfRecycled();
        if (locked) {
            locked = false;
            if (recycled) {
                recycle();
                return;
            }
            return;
        }
        throw new IllegalStateException("Already unlocked");
    }

    @Override
    public final Object get() {
        return resource.get();
    }

    @Override
    public final int getSize() {
        return resource.getSize();
    }

    @Override
    public final synchronized void recycle() {
        stateVerifier.throwIfRecycled();
        recycled = true;
        // Once released, resource is null, so getResourceClass(), get() and getSize() must not be called on a
        // recycled instance.
        if (!locked) {
            // The wrapped resource is released and the reference cleared before this wrapper
            // returns to the pool, so pooled instances hold no resource.
            resource.recycle();
            resource = null;
            POOL.release(this);
        }
    }
}
