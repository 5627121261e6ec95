/*
 * Before sharing, picks per-platform content and a per-platform listener from the share action's
 * lists, using the platform's position in the display list, and then shares to that platform.
 */
package unnamed;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ContentShareBoardListener implements ShareBoardlistener {

    final ShareAction shareAction;

    public ContentShareBoardListener(ShareAction action) {
        this.shareAction = action;
    }

    @Override
    public void a(ShareEntry sharePlatformConfig, SharePlatform platform) {
        // The platform's index in displaylist selects the matching entries. For example, with
        // three displayed platforms and two contents, index 2 is not below 2, so it falls back to
        // the last content, at index 1.
        int actionSize = shareAction.displaylist.indexOf(platform);
        int sharecontentSize = this.shareAction.contentlist.size();
        // An empty content list or listener list leaves the action's current content or listener
        // unchanged.
        if (sharecontentSize != 0) {
            if (actionSize < sharecontentSize) {
                this.shareAction.mShareContent = ((ShareContent) this.shareAction.contentlist.get(actionSize));
            } else {
                this.shareAction.mShareContent = ((ShareContent) this.shareAction.contentlist.get(sharecontentSize - 1));
            }
        }

        int listsize = this.shareAction.listenerlist.size();
        if (listsize != 0) {
            if (actionSize < listsize) {
                this.shareAction.mListener = ((UMShareListener) this.shareAction.listenerlist.get(actionSize));
            } else {
                this.shareAction.mListener = ((UMShareListener) this.shareAction.listenerlist.get(listsize - 1));
            }

        }
        this.shareAction.setPlatform(platform);
        this.shareAction.share();
    }

}
