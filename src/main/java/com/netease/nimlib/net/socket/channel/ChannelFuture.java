/*
 * Holds the outcome of one channel operation and notifies registered listeners of it on the
 * channel's executor thread. Completion sets result to a success or cancel marker, or sets cause
 * for failure; each completion calls dispatch, which runs a snapshot of the listeners directly on
 * the loop thread or posts it there.
 */
package com.netease.nimlib.net.socket.channel;

import com.netease.nimlib.net.socket.core.SelectorExecutor;
import com.netease.nimlib.net.socket.util.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChannelFuture {
    /**
     * Marker objects compared by identity; isSuccess treats only the cancel marker as unsuccessful
     * when no cause is set.
     */
    private static final ChannelFutureResult CANCELED = new ChannelFutureResult("CANCELED");
    private static final ChannelFutureResult SUCCESS = new ChannelFutureResult("SUCCESS");
    private Throwable cause;
    private Channel channel;
    private SelectorExecutor eventLoop;
    private List<ChannelFutureCallback> listeners;
    private Object result;

    /**
     * The executor comes from the channel's connector, so the channel must already have one when a
     * future is created.
     */
    public ChannelFuture(Channel channel) {
        this.channel = channel;
        this.eventLoop = channel.getConnector().getExecutor();
    }

    private void dispatch() {
        if (this.eventLoop.inLoopThread()) {
            notifyListeners();
        } else {
            ChannelUtils.runInLoop(this.eventLoop, new Runnable() {
                @Override
                public final void run() {
                    ChannelFuture.this.notifyListeners();
                }
            });
        }
    }

    final void notifyListeners() {
        // A copy taken under the lock, so a listener added from another thread meanwhile is safe.
        List<ChannelFutureCallback> snapshot;
        synchronized (this) {
            snapshot = this.listeners != null ? new ArrayList<>(this.listeners) : null;
        }
        if (snapshot != null) {
            for (ChannelFutureCallback listener : snapshot) {
                listener.onComplete(this);
            }
        }
    }

    public final Channel getChannel() {
        return this.channel;
    }

    public final synchronized void addListener(final ChannelFutureCallback listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        // Duplicates by equals are ignored, so one listener is not called twice for the same
        // dispatch.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            // A listener added after completion is notified right away.
            if (isDone()) {
                if (this.eventLoop.inLoopThread()) {
                    listener.onComplete(this);
                } else {
                    ChannelUtils.runInLoop(this.eventLoop, new Runnable() {
                        @Override
                        public final void run() {
                            listener.onComplete(ChannelFuture.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only cause is set, so isDone becomes true and isSuccess false; result is left as it was.
     */
    public final void setFailure(Throwable th) {
        this.cause = th;
        dispatch();
    }

    /**
     * Clearing cause makes success win over an earlier failure on the same future.
     */
    public final void setSuccess() {
        this.result = SUCCESS;
        this.cause = null;
        dispatch();
    }

    public final synchronized void removeListener(ChannelFutureCallback listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public final boolean isDone() {
        return this.result != null || this.cause != null;
    }

    public final boolean isSuccess() {
        return this.cause == null && this.result != CANCELED;
    }

    /**
     * The done check is repeated under the lock so two racing cancels cannot both set the marker;
     * a completed future returns false and notifies nobody.
     */
    public final boolean cancel() {
        if (isDone()) {
            return false;
        }
        synchronized (this) {
            if (isDone()) {
                return false;
            }
            this.result = CANCELED;
        }
        dispatch();
        return true;
    }

    static final class ChannelFutureResult {
        String name;

        ChannelFutureResult(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            return "ChannelFutureResult " + this.name;
        }
    }
}
