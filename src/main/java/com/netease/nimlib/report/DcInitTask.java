/*
 * Runnable that, when run, initialises the data collector returned by CollectorFactory with the
 * Context given at construction.
 */
package com.netease.nimlib.report;

import android.content.Context;

import com.netease.nimlib.dc.collector.CollectorFactory;
import com.netease.nimlib.dc.collector.DataCollector;

final class DcInitTask implements Runnable {
    final DcManager owner;
    final Context context;

    DcInitTask(DcManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        ((DataCollector) CollectorFactory.getCollector()).init(this.context);
    }
}
