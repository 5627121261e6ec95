/*
 * Drives one channel's handler pipeline and connection lifecycle on its selector executor.
 * Handlers form a doubly linked list between fixed head and tail contexts: inbound events go to
 * the first inbound handler after the head, while writes, connects and closes go to outbound
 * handlers reached from the tail. A connect runs on the executor and either succeeds at once or
 * parks its future in pendingConnect under a timeout, which close later completes.
 */
package com.netease.nimlib.net.socket.channel;

import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.nimlib.net.socket.core.InboundSocketHandler;
import com.netease.nimlib.net.socket.core.OutboundSocketHandler;
import com.netease.nimlib.net.socket.core.SelectorExecutor;
import com.netease.nimlib.net.socket.core.SocketHandler;
import com.netease.nimlib.net.socket.util.ChannelUtils;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

public final class ChannelConnector {
    Channel channel;
    SelectorExecutor executor;
    HeadHandlerContext head;
    /**
     * Non-null while a connect waits; it blocks a second connect and is cleared before completion.
     */
    ChannelFuture pendingConnect;
    TailHandlerContext tail;
    /**
     * Cancelled and cleared when the pending connect completes or fails, or on disconnect.
     */
    ScheduledTask timeoutTask;

    public ChannelConnector(Channel channel, SelectorExecutor executor) {
        this.channel = channel;
        this.executor = executor;
        this.head = new HeadHandlerContext(this);
        this.tail = new TailHandlerContext(this);
        this.head.next = this.tail;
        this.tail.prev = this.head;
    }

    /**
     * Taking and clearing the pending future first means a later call, such as the timeout firing
     * after success, finds null and does nothing; a null th means success.
     */
    final void finishConnect(Throwable th) {
        ChannelFuture channelFuture = this.pendingConnect;
        this.pendingConnect = null;
        if (channelFuture != null) {
            if (th != null) {
                channelFuture.setFailure(th);
            } else {
                channelFuture.setSuccess();
            }
        }
    }

    /**
     * Only a missing OP_READ bit is added and other bits stay, so interest ops 8 (OP_CONNECT)
     * become 9.
     */
    final void enableReadInterest() {
        try {
            SelectionKey selectionKey = this.channel.getSelectionKey();
            if (selectionKey.isValid()) {
                int interestOps = selectionKey.interestOps();
                if ((interestOps & SelectionKey.OP_READ) == 0) {
                    selectionKey.interestOps(interestOps | SelectionKey.OP_READ);
                }
            }
        } catch (final Exception e) {
            // A failure is reported through the pipeline on the executor, then flush asks the
            // channel to close.
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    ChannelConnector.this.head.fireExceptionCaught(e);
                }
            });
            this.channel.flush();
        }
    }

    public final Channel getChannel() {
        return this.channel;
    }

    /**
     * The future is returned at once; the write runs later on the loop thread, starting from the
     * tail context.
     */
    public final ChannelFuture write(Object obj) {
        ChannelFuture channelFuture = new ChannelFuture(this.channel);
        ChannelUtils.runInLoop(this.executor, new WriteTask(this.tail, obj, channelFuture));
        return channelFuture;
    }

    public final ChannelFuture connect(final String host, final int port, final SparseArray<Object> options, final PipelineInitializer initializer, final long timeout) {
        final ChannelFuture channelFuture = new ChannelFuture(this.channel);
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // A second connect fails only its own future and leaves the pending one alone.
                if (ChannelConnector.this.pendingConnect != null) {
                    channelFuture.setFailure(new ConnectStateException("Already in connection progress"));
                    return;
                }
                try {
                    ChannelConnector.this.channel.open(options);
                    initializer.initPipeline(ChannelConnector.this);
                } catch (Throwable th) {
                    // Flushing closes whatever was opened before the caller's future fails with
                    // the cause.
                    ChannelConnector.this.channel.flush();
                    channelFuture.setFailure(th);
                    return;
                }
                InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
                HandlerContext outbound = ChannelConnector.this.tail.prevOutbound();
                if (outbound != null) {
                    try {
                        // True means the socket connected immediately, so reading starts and no
                        // timeout is scheduled.
                        if (((OutboundSocketHandler) outbound.handler()).connect(inetSocketAddress)) {
                            ChannelConnector.this.enableReadInterest();
                            channelFuture.setSuccess();
                            return;
                        }
                        // Connection still in progress: wait for it with a timeout.
                        ChannelConnector.this.pendingConnect = channelFuture;
                        if (ChannelConnector.this.timeoutTask != null) {
                            ChannelConnector.this.timeoutTask.cancel();
                        }
                        // The deadline is absolute on the elapsed-realtime clock: now 5000 ms plus
                        // a 10000 ms timeout gives 15000.
                        ChannelConnector.this.timeoutTask = new ScheduledTask(SystemClock.elapsedRealtime() + timeout) {
                            @Override
                            public final void run() {
                                if (!isCancelled()) {
                                    ChannelConnector.this.finishConnect(new ConnectException("connect timeout"));
                                }
                            }
                        };
                        ChannelConnector.this.executor.schedule(ChannelConnector.this.timeoutTask);
                    } catch (Exception e) {
                        channelFuture.setFailure(e);
                    }
                }
            }
        });
        return channelFuture;
    }

    /**
     * Each handler goes just before the tail, so handlers keep insertion order; it gets its
     * context before any event can reach it.
     */
    public final void addHandler(SocketHandler handler) {
        HandlerContext context = new DefaultHandlerContext(this, handler);
        handler.setContext(context);
        context.next = this.tail;
        context.prev = this.tail.prev;
        this.tail.prev.next = context;
        this.tail.prev = context;
    }

    public final void fireExceptionCaught(Throwable th) {
        this.head.fireExceptionCaught(th);
    }

    final void fireRead(ByteBuffer byteBuffer) {
        HandlerContext inbound = this.head.nextInbound();
        if (inbound != null) {
            ((InboundSocketHandler) inbound.handler()).channelRead(byteBuffer);
        }
    }

    /**
     * Finishes the socket's connect and completes the pending future: success also enables reading
     * if connected, while a throw fails the future with it.
     */
    public final void close() {
        try {
            try {
                this.channel.getBuffer().finishConnect();
                finishConnect(null);
                if (this.channel.getBuffer().isConnected()) {
                    enableReadInterest();
                }
            } catch (Throwable th) {
                finishConnect(th);
                if (this.timeoutTask != null) {
                    this.timeoutTask.cancel();
                    this.timeoutTask = null;
                }
                this.pendingConnect = null;
            }
        } finally {
            // Whatever happened, the timer and pending future are dropped so a late timeout cannot
            // touch a finished connect.
            if (this.timeoutTask != null) {
                this.timeoutTask.cancel();
                this.timeoutTask = null;
            }
            this.pendingConnect = null;
        }
    }

    /**
     * Closes through the tail's outbound handler with a fresh future, inline on the loop thread,
     * else posted to it.
     */
    public final void connectFuture() {
        if (this.executor.inLoopThread()) {
            this.tail.outboundHandler().close(new ChannelFuture(this.channel));
        } else {
            ChannelUtils.runInLoop(this.executor, new Runnable() {
                @Override
                public final void run() {
                    ChannelConnector.this.tail.outboundHandler().close(new ChannelFuture(ChannelConnector.this.channel));
                }
            });
        }
    }

    public final SelectorExecutor getExecutor() {
        return this.executor;
    }

    /**
     * Signals readComplete to the first inbound handler, if any, after a read round.
     */
    final void flushPending() {
        HandlerContext inbound = this.head.nextInbound();
        if (inbound != null) {
            ((InboundSocketHandler) inbound.handler()).readComplete();
        }
    }

    /**
     * The timeout is cancelled after the inactive event so it cannot fire once disconnected.
     */
    final void onDisconnect() {
        HandlerContext inbound = this.head.nextInbound();
        if (inbound != null) {
            ((InboundSocketHandler) inbound.handler()).channelInactive();
        }
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }
    }

    /**
     * Fails the future when the socket is not connected, otherwise hands the message to the
     * outbound handler reached from the stored context.
     */
    final class WriteTask implements Runnable {
        private ChannelFuture future;
        private Object message;
        private HandlerContext pipeline;

        public WriteTask(HandlerContext context, Object obj, ChannelFuture channelFuture) {
            this.pipeline = context;
            this.message = obj;
            this.future = channelFuture;
        }

        @Override
        public final void run() {
            try {
                HandlerContext context = this.pipeline;
                Object obj = this.message;
                ChannelFuture channelFuture = this.future;
                if (!ChannelConnector.this.channel.getBuffer().isConnected()) {
                    channelFuture.setFailure(ChannelUtils.newClosedException(ChannelConnector.this.channel));
                } else {
                    OutboundSocketHandler handler = context.outboundHandler();
                    if (handler != null) {
                        handler.write(obj, channelFuture);
                    }
                }
            } finally {
                // Fields are nulled after running so the task no longer holds the message or
                // future.
                this.pipeline = null;
                this.message = null;
                this.future = null;
            }
        }
    }
}
