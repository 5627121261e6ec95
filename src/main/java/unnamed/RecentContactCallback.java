/*
 * Delivers the asynchronous result of a recent-contact query to the CallbackContext that
 * RecentSessionManager.queryRecent stored, so that field must be set before the query starts.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import org.json.JSONArray;

class RecentContactCallback extends RequestCallbackWrapper<List<RecentContact>> {

    final RecentSessionManager manager;

    RecentContactCallback(RecentSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int code, List<RecentContact> recentContacts, Throwable throwable) {
        handleRecentResult(code, recentContacts, throwable);
    }

    public void handleRecentResult(int code, List<RecentContact> recentContacts, Throwable throwable) {
        // Only code 200 counts as success, and any other code is sent as the error value. A null
        // conversion result sends no reply at all.
        if (code == 200) {
            JSONArray ary = SessionUtil.recentSessionsToJson(recentContacts);
            if (ary != null) {
                manager.callbackContext.success(ary);
            }
        } else {
            manager.callbackContext.error(code);
        }
    }
}
