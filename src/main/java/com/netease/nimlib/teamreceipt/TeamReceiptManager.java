/*
 * Collects team message receipts through a single ReceiptNotifier, which hands them on in groups
 * to onNotify, while flush forces out whatever is pending. Each group is cut down to one receipt
 * per message, stored through ReceiptStore and posted as an event.
 */
package com.netease.nimlib.teamreceipt;

import com.netease.nimlib.dispatch.notifier.NotifierBase;
import com.netease.nimlib.event.EventPoster;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TeamReceiptManager {

    static final class Holder {
        /**
         * The JVM creates this on the first getInstance call, when Holder is initialised.
         */
        static final TeamReceiptManager INSTANCE = new TeamReceiptManager();
    }

    public static TeamReceiptManager getInstance() {
        return Holder.INSTANCE;
    }

    private ReceiptNotifier notifier = new ReceiptNotifier();

    final class ReceiptNotifier extends NotifierBase<TeamMessageReceipt> {
        private ReceiptNotifier() {
            super(300, "NIM_TEAM_MSG_RECEIPT_NOTIFIER");
        }

        @Override
        public final void onNotify(List<TeamMessageReceipt> receipts) {
            // Keep only the receipt with the highest ack count per message
            Map<String, TeamMessageReceipt> receiptMap = new HashMap<>(receipts.size());
            for (TeamMessageReceipt receipt : receipts) {
                TeamMessageReceipt existing = receiptMap.get(receipt.getMsgId());
                if (existing == null) {
                    receiptMap.put(receipt.getMsgId(), receipt);
                    continue;
                }

                // The comparison is strictly greater, so with equal ack counts the receipt seen
                // first stays.
                if (receipt.getAckCount() > existing.getAckCount()) {
                    receiptMap.put(receipt.getMsgId(), receipt);
                }
            }
            // The caller's list is emptied and refilled in place with the kept receipts, in
            // HashMap order rather than arrival order, before being stored and posted.
            receipts.clear();
            receipts.addAll(receiptMap.values());
            ReceiptStore.Holder.INSTANCE.updateReceipts(receipts);
            EventPoster.postTeamReceipts(receipts);
        }
    }

    public final void flush() {
        notifier.flush();
    }

    public final void dispatchReceipts(List<TeamMessageReceipt> receipts) {
        notifier.post(receipts);
    }
}
