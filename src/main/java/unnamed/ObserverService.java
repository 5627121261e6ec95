/*
 * Holds one instance of each SDK observer and registers or unregisters them with the NIM observer
 * services. Each observe method forwards the same register flag to the matching SDK observe calls.
 * observeAll applies it to every group in turn: other clients, online status, login sync, system
 * messages, receipts, messages and teams. Because the observer objects are created once per
 * ObserverService and reused, an unregister call passes the same instances that were registered.
 * Each observer receives this service when it is constructed.
 */
package unnamed;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class ObserverService {

    /**
     * Shared log tag; LoginSyncObserver logs under it too.
     */
    static String TAG = "ObserverService";

    /**
     * These fields are built when the service is constructed and never reassigned, which keeps
     * each register call and its later unregister call on the same objects.
     */
    private Observer<List<MessageReceipt>> receiptObserver = new MessageReceiptObserver(this);
    private Observer<RevokeMsgNotification> revokeObserver = new RevokeMsgObserver(this);//撤销
    private Observer<List<IMMessage>> receiveMessageObserver = new IncomingMessageObserver(this);//消息到达
    private Observer<List<RecentContact>> recentContactObserver = new RecentContactObserver(this);//最近联系人
    private Observer<List<Team>> teamUpdateObserver = new TeamUpdateObserver(this);
    private Observer<Team> teamRemoveObserver = new TeamRemoveObserver(this);
    private Observer<List<TeamMember>> memberUpdateObserver = new TeamMemberUpdateObserver(this);
    private Observer<List<TeamMember>> memberRemoveObserver = new TeamMemberRemoveObserver(this);

    private Observer<StatusCode> onlineStatusObserver = new StatusObserver(this);//在线状态变化
    private Observer<List<OnlineClient>> otherClientsObserver = new OnlineClientsObserver(this);//在线客户端变化

    private Observer<SystemMessage> systemMessageObserver = new SystemNoticeObserver(this);

    private Observer<IMMessage> msgStatusObserver = new MessageObserver(this);

    private Observer<LoginSyncStatus> loginSyncObserver = new LoginSyncObserver(this);

    /**
     * 监听消息
     */
    public void observeMessages(boolean register) {
        // Each call passes the register flag through: true adds the observer and false removes it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, register);
        // msgStatusObserver receives status changes one IMMessage at a time, unlike the list-based
        // receive observer above.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, register);
    }

    /**
     * 群组成员变化和群信息修改
     */
    public void observeTeams(boolean register) {
        // 群组资料变动通知和移除群的通知
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, register);
        // Team removal is reported as a single Team, while team updates and member changes arrive
        // as lists.
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(memberUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(memberRemoveObserver, register);

    }

    public void observeSystemMessages(boolean register) {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
    }

    public void observeOtherClients(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(otherClientsObserver, register);
    }

    public void observeOnlineStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    public void observeLoginSync(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, register);
    }

    /**
     * Covers every observer this class holds, so a call with false detaches everything an earlier
     * call with true attached.
     */
    public void observeAll(boolean register) {
        observeOtherClients(register);

        observeOnlineStatus(register);

        observeLoginSync(register);

        observeSystemMessages(register);

        observeMessageReceipts(register);

        observeMessages(register);

        observeTeams(register);
    }

    /**
     * Read receipts arrive as a list of MessageReceipt objects.
     */
    public void observeMessageReceipts(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(receiptObserver, register);
    }

}
