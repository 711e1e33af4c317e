package app.task;

import android.content.Context;

import java.util.concurrent.Callable;

import global.GlobalHolder;
import session.RequestContext;

/**
 * Stand-in for the payment SDK's device-token request to the payment platform, which can't be had
 * here: it answers this install's id, the utdid that the payment code already keeps in GlobalHolder.
 */
public class RequestTask implements Callable<String> {
    public RequestTask(RequestContext requestContext, Context context) {
    }

    @Override
    public String call() {
        return GlobalHolder.getInstance().getUtdid();
    }
}
