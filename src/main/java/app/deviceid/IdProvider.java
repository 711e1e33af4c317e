/*
 * Supplies a device advertising identifier through a(Context), picking the source by mode: a
 * reflectively invoked supplier, two bound services, or vendor content providers and helpers. The
 * same object also fills several Glide roles with fixed or minimal behaviour. The mode is set once
 * in the constructor and cannot change. a(Context) reads and writes static caches held by helper
 * classes, so that state is shared by every instance and thread in the process. create() hands out
 * either a new LockedResource for pooling or a SHA-256 digest wrapper. The bitmap pool methods
 * allocate fresh bitmaps and recycle returned ones without keeping any.
 */
package app.deviceid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.pool.FactoryPools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

import com.bumptech.glide.util.ByteBufferUtil;
import digest.DigestWrapper;
import flyme.FlymeIdCache;
import flyme.FlymeIdHelper;
import flyme.FlymeIdResult;
import identifier.AdvertisingIdHolder;
import idservice.OpenIdInterface;
import idservice.OpenIdProxyFactory;
import lifecycle.FragmentHolder;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.UrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.EncodeStrategy;
import service.ServiceConnector;
import util.ActivityThreadHelper;
import vivo.VivoIdHelper;
import vivo.VivoIdObserver;

/**
 * One object implements many callback interfaces. Only a(Context) and create() switch on mode; every
 * other method behaves the same for any mode.
 */
public class IdProvider implements FactoryPools.Factory, BitmapPool, GlideExecutor.UncaughtThrowableStrategy, Lifecycle, ModelLoaderFactory, Downsampler.DecodeCallbacks, ResourceEncoder, com.alipay.sdk.m.c.b, FactoryPools.Resetter {
    // Selects which of the merged behaviours this instance provides.
    public final int mode;

    /**
     * Any int is accepted; a(Context) sends values other than 20 through 24 to the reflective
     * default branch, and create() gives a digest wrapper for every value except 0.
     */
    public IdProvider(int type) {
        mode = type;
    }

    /**
     * Returns the identifier, or null when the chosen source is unavailable or a guarded step
     * fails; the default branch needs a non-null context and all three static fields of
     * AdvertisingIdHolder to be set.
     */
    @Override
    public String a(Context context) {
        String oaid = null;
        switch (mode) {
            default:
                // Reflective identifier provider
                if (context != null && AdvertisingIdHolder.supplierClass != null && AdvertisingIdHolder.idSupplier != null) {
                    Object supplier = AdvertisingIdHolder.idSupplier;
                    if (supplier != null) {
                        Method method = AdvertisingIdHolder.oaidMethod;
                        if (method != null) {
                            try {
                                Object ret = method.invoke(supplier, context);
                                // A non-String return is caught here as a ClassCastException and
                                // logged like any invoke failure, leaving oaid null.
                                if (ret != null) oaid = (String)ret;
                            } catch (Exception e) {
                                Log.e("IdentifierManager", "invoke exception!", e);
                            }
                        }
                    }
                }
                break;
            case 20:
                // Huawei open device identifier service
                ServiceConnector connector = new ServiceConnector(0);
                Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                intent.setPackage("com.huawei.hwid");
                // When bindService returns false, nothing is transacted and the method returns
                // null; when it binds, getBinder() is read straight away, and the finally block
                // unbinds whether the call succeeds or throws.
                if (context.bindService(intent, connector, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder service = connector.getBinder();
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            // The interface token is written first so the remote stub accepts the
                            // call, and readException() rethrows any exception the remote side
                            // wrote before the string is read.
                            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                            service.transact(1, data, reply, 0);
                            reply.readException();
                            oaid = reply.readString();
                        } finally {
                            // Both parcels are recycled in this inner finally even when transact
                            // throws, so they are released before the outer catch returns.
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (Exception ignore) {
                        // Returning here still runs the outer finally, so the service is unbound
                        // on failure too.
                        return null;
                    } finally {
                        context.unbindService(connector);
                    }
                }
                break;
            case 21:
                // Flyme open id content provider, cached until its expiry time
                if (context != null) {
                    Context application;
                    try {
                        // The reflective Method is looked up once and cached in the static field,
                        // and setAccessible is applied only at that first lookup.
                        if (ActivityThreadHelper.currentApplication == null) {
                            (ActivityThreadHelper.currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication", (Class<?>[]) null))
                                    .setAccessible(true);
                        }
                        // A null receiver is passed because currentApplication is static; any
                        // failure leaves application null, which skips the rest of this branch.
                        application = (Context) ActivityThreadHelper.currentApplication.invoke(null, (Object[]) null);
                    } catch (Exception e) {
                        Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
                        application = null;
                    }
                    // The process application is used only for this support check; the query below
                    // goes through the caller's application context.
                    if (application != null && FlymeIdHelper.getInstance().isSupported(application, false)) {
                        FlymeIdHelper instance = FlymeIdHelper.getInstance();
                        Context appContext = context.getApplicationContext();
                        FlymeIdCache cache = (FlymeIdCache) instance.cache;
                        // While the expiry lies in the future the cached value is returned without
                        // a query, e.g. expiresAt 5000 and now 4000 returns cache.value; at now
                        // 5000 or later the provider is queried again.
                        if (cache.expiresAt > System.currentTimeMillis()) {
                            oaid = cache.value;
                        } else if (instance.isSupported(appContext, true)) {
                            String authority = "content://com.meizu.flyme.openidsdk/";
                            Uri parseUri = Uri.parse(authority);

                            Cursor cursor = null;
                            try {
                                // The cache's queryArg is passed as the only selection argument,
                                // with projection, selection and sort order null.
                                cursor = appContext.getContentResolver().query(parseUri, null, null, new String[]{cache.queryArg}, null);
                                if (cursor != null) {
                                    FlymeIdResult result = FlymeIdHelper.readResult(cursor);
                                    oaid = result.value;
                                    // Value and expiry are stored before the result code is
                                    // checked, so a reply with a code other than 1000 is still
                                    // cached until its own expiry.
                                    cache.value = oaid;
                                    cache.expiresAt = result.expiresAt;
                                    if (result.code != 1000) {
                                        // After such a reply the support state is reset and
                                        // checked again, and the check with true as second
                                        // argument runs only when the plain check now fails.
                                        instance.resetSupport(appContext);
                                        if (!instance.isSupported(appContext, false)) {
                                            boolean isSupport = instance.isSupported(appContext, true);
                                            // Message is built but never logged
                                            "not support, forceQuery isSupported: ".concat(String.valueOf(isSupport));
                                        }
                                    }
                                } else if (instance.isSupported(appContext, false)) {
                                    boolean supported = instance.isSupported(appContext, true);
                                    "forceQuery isSupported : ".concat(String.valueOf(supported));
                                }
                            } catch (Exception e) {
                               // A failure leaves oaid as it was when the exception was thrown,
                               // and the cursor is still closed in the finally block.
                               e.getMessage();
                            } finally {
                                if(cursor != null) cursor.close();
                            }

                        }
                    }
                }
                break;
            case 22:
                if (context != null) {
                    Uri parseUri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
                    String id = null;

                    // Only the first row is read, with the column found by name; an empty or null
                    // cursor leaves the result null.
                    Cursor cursor = context.getContentResolver().query(parseUri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            int i = cursor.getColumnIndex("device_ids_grndid");
                            id = cursor.getString(i);
                        }

                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                    oaid = id;
                }
                break;
            case 23:
                // Samsung device id service
                ServiceConnector sdk = new ServiceConnector(1);
                Intent serviceIntent = new Intent();
                serviceIntent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
                // Same bind, call and unbind pattern as the parcel-based branch, but through a
                // generated proxy; any failure leaves oaid null and the finally block still
                // unbinds.
                if (context.bindService(serviceIntent, sdk, Context.BIND_AUTO_CREATE)) {
                    try {
                        OpenIdInterface openid = (OpenIdInterface) OpenIdProxyFactory.asInterface(sdk.getBinder());
                        oaid = openid.getId();
                    } catch (Exception ignore) {

                    } finally {
                        context.unbindService(sdk);
                    }
                }

                break;
            case 24:
                if (context != null) {
                    VivoIdHelper helper = VivoIdHelper.getInstance(context);
                    if (helper.supported && (helper = VivoIdHelper.getInstance(context)).supported) {
                        String cachedOaid = VivoIdHelper.oaid;
                        // The static oaid acts as the cache: when set it is returned directly,
                        // otherwise queryId(0) runs and the static is read again, so null is still
                        // possible.
                        if (cachedOaid == null) {
                            VivoIdHelper.queryId(0);
                            // Register the change observer only once
                            if (VivoIdHelper.oaidObserver == null) {
                                Context appContext = VivoIdHelper.appContext;
                                VivoIdHelper owner = VivoIdHelper.instance;

                                VivoIdObserver observer = new VivoIdObserver(null);
                                observer.helper = owner;
                                observer.type = 0;
                                VivoIdHelper.oaidObserver = observer;
                                // The observer is tied to the helper's static context and instance
                                // and registered with notifyForDescendants true, so changes below
                                // that URI also reach it.
                                appContext.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), true, VivoIdHelper.oaidObserver);

                            }
                            cachedOaid = VivoIdHelper.oaid;
                        }
                        oaid = cachedOaid;
                    }
                }
                break;
        }
        // Every branch ends here except the service failure path, which has already returned null.
        return oaid;
    }

    /**
     * Both arguments are unused. Mode 12 takes the default branch in a(Context) and create().
     */
    public IdProvider(FragmentHolder holder, FragmentManager manager) {
        mode = 12;
    }

    /**
     * A new bitmap is always allocated because this pool keeps nothing; getMaxSize() reports 0 and
     * the trim and clear methods have nothing to release.
     */
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Checks run in order: image prefix, then a comma, then a header ending in ";base64"; for
     * "data:image/png;base64,AAAA" the header is "data:image/png;base64" and the four payload
     * characters decode to three zero bytes. A null argument throws NullPointerException at the
     * first check.
     */
    public static ByteArrayInputStream decodeDataUrl(String dataUrl) {
        if (!dataUrl.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }

        int commaIndex = dataUrl.indexOf(',');
        if (commaIndex == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }

        // Only the end of the header is checked, so parameters between the media type and
        // ";base64" are accepted.
        String mediaTypeString = dataUrl.substring(0, commaIndex);
        if (!mediaTypeString.endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }

        // Malformed payload text throws IllegalArgumentException, and an empty payload gives an
        // empty stream.
        byte[] imageData = Base64.decode(dataUrl.substring(commaIndex + 1), Base64.DEFAULT);
        return new ByteArrayInputStream(imageData);
    }

    /**
     * Nothing is done after decoding, so the decoded bitmap is left as the decoder produced it.
     */
    @Override
    public void onDecodeComplete(BitmapPool pool, Bitmap bitmap) {

    }

    @Override
    public void put(Bitmap bitmap) {
        // Recycling at once means a bitmap passed to put must not be used again by the caller.
        bitmap.recycle();
    }

    @Override
    public Object create() {
        switch (mode) {
            // LockedResource.POOL builds its factory with mode 0, so this branch supplies that
            // pool.
            case 0:
            return new LockedResource();
            default:
        try {
            // Each call returns a new wrapper around a fresh digest; every Java platform must
            // provide SHA-256, so the rethrow is not an expected path.
            return new DigestWrapper(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        }
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // Listeners are started at once and never stopped, since removeListener does nothing, so
        // this lifecycle behaves as always started.
        listener.onStart();
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        // data must be a Resource holding a GifDrawable; any other type throws ClassCastException,
        // which is not caught here, and the raw GIF buffer is written to the file unchanged.
        Resource resource = (Resource)data;
        GifDrawable gifDrawable = (GifDrawable)resource.get();
        IOException exception;
        try {
            ByteBufferUtil.toFile(gifDrawable.getBuffer(), file);
            return true;
        } catch (IOException ioException) {
            exception = ioException;
        }
        // The method returns false on failure whether or not the warning is logged.
        if (Log.isLoggable("GifEncoder", Log.WARN)) {
            Log.w("GifEncoder", "Failed to encode GIF drawable data", exception);
        }
        return false;
    }

    @Override
    public void removeListener(LifecycleListener listener) {

    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // SOURCE makes Glide cache the original data rather than a transformed result, which fits
        // writing the raw GIF buffer in encode.
        return EncodeStrategy.SOURCE;
    }

    @Override
    public void clearMemory() {

    }

    @Override
    public void reset(Object data) {

    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
        // URL loading is delegated to whatever loader the factory registers for GlideUrl to
        // InputStream.
        return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // Same as get: the pool holds no bitmaps, so dirty and clean requests both allocate.
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void trimMemory(int level) {

    }

    @Override
    public void teardown() {

    }

    @Override
    public void onObtainBounds() {
    }

    @Override
    public long getMaxSize() {
        // Zero fits a pool that never keeps bitmaps.
        return 0;
    }

    @Override
    public void setSizeMultiplier(float multiplier) {
    }

    /**
     * Throwables from executor tasks are dropped here without logging.
     */
    @Override
    public void handle(Throwable t) {
    }
}
