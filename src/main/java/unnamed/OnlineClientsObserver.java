/*
 * Reports the account's other online clients to the page and signs out the older ones. Nothing
 * happens while SessionContext's last active time is 0, or when the list is null or empty.
 * Otherwise each client becomes a JSON object, and any client that logged in before that time is
 * kicked through the shared LoginHelper. The full list, including kicked clients, then goes to
 * onlineClientsListener in one call.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OnlineClientsObserver implements Observer<List<OnlineClient>> {

    final ObserverService owner;

    OnlineClientsObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<OnlineClient> clients) {
        handleOnlineClients(clients);
    }

    public void handleOnlineClients(List<OnlineClient> clients) {
        if (SessionContext.getLastActiveTime() == 0 || clients == null || clients.size() == 0) {
            return;
        }
        try {
            JSONArray onlineClientList = new JSONArray();
            int size = clients.size();
            for (int i = 0; i < size; i++) {
                OnlineClient client = clients.get(i);
                JSONObject jsonObject = new JSONObject();
                long loginTime = client.getLoginTime();
                jsonObject.put("loginTime", loginTime);
                jsonObject.put("os", client.getOs());
                jsonObject.put("clientIp", client.getClientIp());
                jsonObject.put("clientType", client.getClientType());
                onlineClientList.put(jsonObject);
                // 登录时间早于记录时间的在线端将被踢下线
                if (loginTime < SessionContext.getLastActiveTime()) {
                    ServiceHolder.getClientManager().kickOtherClient(client);
                }
            }
            BridgeUtils.callJsArray(onlineClientList, "onlineClientsListener");
        } catch (JSONException e) {
            LOG.e(ObserverService.TAG, "网易在线状态监听", e);
            BridgeUtils.sendError("ObserverService.clientsObserver", e.getMessage(), null);
        }

    }
}
