/*
 * Runs an authorization request for one platform as a queued context task. It hands the activity
 * and the listener to a router held on the shared share API object.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;

public class AuthTask extends WorkQueue.ContextTask<Void> {
    final UMShareAPI shareApi;
    final Activity activity;
    final SharePlatform platform;
    final UMAuthListener authListener;

    public AuthTask(UMShareAPI shareApi, Context context, Activity activity, SharePlatform platform, UMAuthListener authListener) {
        super(context);
        this.shareApi = shareApi;
        this.activity = activity;
        this.platform = platform;
        this.authListener = authListener;
    }

    @Override
    protected Void doWork() {
        return authorize();
    }

    protected Void authorize() {
        // The router is created only once and stored on shareApi, so later tasks reuse the router
        // built with the first task's activity.
        if (shareApi.router == null) {
            shareApi.router = new AuthRouter(this.activity);
        }

        shareApi.router.authorize(this.activity, this.platform, authListener);
        return null;
    }
}
