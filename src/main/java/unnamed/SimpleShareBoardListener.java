/*
 * Shares the action's existing content straight to the platform passed in, without choosing
 * per-platform content or listeners.
 */
package unnamed;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.utils.ShareBoardlistener;

public class SimpleShareBoardListener implements ShareBoardlistener {

    final ShareAction shareAction;

    public SimpleShareBoardListener(ShareAction action) {
        this.shareAction = action;
    }

    @Override
    public void a(ShareEntry sharePlatformConfig, SharePlatform platform) {
        shareAction.setPlatform(platform);
        shareAction.share();
    }

}
