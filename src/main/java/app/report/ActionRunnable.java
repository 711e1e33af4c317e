package app.report;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.battery.AppUtils;
import app.battery.BatteryUtils;
import app.battery.LogTracker;

import holder.FragmentHolder;

import common.BlockingTask;
import app.config.SdkConfig;

import request.BaseRequestHandler;

import session.ActivityHolder;

import session.RequestContext;

import executor.ExecutorRequest;

import app.record.StorageMap;

import app.common.CloseableUtils;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.m.x.i$a;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Runnable for several unrelated tasks. kind selects the branch, and owner and payload are
 * cast to the types that branch expects, so a mismatched constructor call fails with
 * ClassCastException inside run().
 */
public final class ActionRunnable implements Runnable {

    public final int kind;

    public final Object payload;

    public final Object owner;

    /**
     * Argument order differs from the (kind, payload, owner) constructor.
     */
    public ActionRunnable(Object owner, Object payload, int kind, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Kind 0 with a fresh queue holder that run() polls once.
     */
    public ActionRunnable(Consumer handler) {
        this.kind = 0;
        this.owner = handler;
        this.payload = new FragmentHolder(4, false);
    }

    public ActionRunnable(int kind, Object payload, Object owner) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PendingPost pendingPost = ((FragmentHolder) this.payload).poll();
                // An empty queue is an error here, unlike QueueWorker, which waits.
                if (pendingPost == null) {
                    throw new IllegalStateException("No pending post available");
                }
                ((Consumer) this.owner).deliver(pendingPost);
                break;
            case 1:
                Continuation continuation2 = (Continuation) this.payload;
                Exception exception =
                        (Exception) this.owner;
                // Resumes through the intercepted continuation with the exception wrapped as a
                // failure result.
                IntrinsicsKt.intercepted(continuation2).resumeWith(kotlin.ResultKt.createFailure(exception));
                break;
            case 2:
                ActivityHolder activityHolder = (ActivityHolder) this.owner;
                RequestContext requestContext = activityHolder.requestContext;
                // The error is always logged. The request is aborted and the failure result
                // delivered only when abortOnActivityNotCreated is set.
                if (!requestContext.activityCreated) {
                    LogTracker.logError(requestContext, "biz", "ErrActNotCreated", "");
                    if (SdkConfig.getInstance().abortOnActivityNotCreated) {
                        activityHolder.requestContext.aborted = true;
                        String result = BaseRequestHandler.failureResult();
                        ((i$a) this.payload).a(result);
                    }
                }
                break;
            case 3:
                ConditionVariable condition = (ConditionVariable) this.owner;
                // finally opens the condition so a waiting thread is released even when the task
                // throws.
                try {
                    BlockingTask task = (BlockingTask) this.payload;
                    task.run();
                } finally {
                    condition.open();
                }
                break;
            case 4:
                ExecutorRequest executorRequest = (ExecutorRequest) this.owner;
                // With preventNetwork, any network access on this thread kills the process. The
                // policy is not restored afterwards.
                if (executorRequest.preventNetwork) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                            .detectNetwork()
                            .penaltyDeath()
                            .build());
                }
                try {
                    ((Runnable) this.payload).run();
                } catch (Throwable th) {
                    executorRequest.throwableStrategy.getClass();
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", th);
                    }
                }
                break;
            case 5:
                try {
                    FragmentHolder rpcHolder = (FragmentHolder) this.owner;
                    DataReportService service = (DataReportService) rpcHolder.content;
                    DataReportRequest request = (DataReportRequest) this.payload;
                    // reportResult is static, so each finished report overwrites the previous one.
                    // On failure it holds a result with success false and the stack trace.
                    FragmentHolder.reportResult = service.reportData(request);
                    Log.d("APSecuritySdk", "rpc success");
                } catch (Throwable t) {
                    DataReportResult result = new DataReportResult();
                    FragmentHolder.reportResult = result;
                    result.success = false;
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    t.printStackTrace(printWriter);
                    result.resultCode = "static data rpc upload error, " + writer.toString();
                    StringWriter logWriter = new StringWriter();
                    t.printStackTrace(new PrintWriter(logWriter));
                    Log.d("APSecuritySdk", "rpc failed:" + logWriter.toString());
                }
                break;
            default:
                String tid = (String) this.payload;
                // An empty tid, or a successful clear of tid, starts a loop that clears the first
                // stored record up to four times. The loop stops when storage is empty or a clear
                // fails.
                if (TextUtils.isEmpty(tid) || BatteryUtils.clearIfPresent((Context) this.owner, tid)) {
                    for (int attempt = 0; attempt < 4; attempt++) {
                        Context context = (Context) this.owner;
                        String nextTid = null;
                        // The lock covers only reading the first record, not the clear that
                        // follows.
                        synchronized (AppUtils.class) {
                            if (context != null) {
                                StorageMap collector = AppUtils.loadStatisticRecord(context);
                                if (!((LinkedHashMap) collector.map).isEmpty()) {
                                    try {
                                        Map.Entry entry = (Map.Entry) ((LinkedHashMap) collector.map).entrySet().iterator().next();
                                        nextTid = (String) entry.getValue();
                                    } catch (Throwable e) {
                                        CloseableUtils.report(e);
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(nextTid)) {
                            if (!BatteryUtils.clearIfPresent((Context) this.owner, nextTid)) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                break;
        }
    }
}
