/*
 * Binds a non-blocking socket to the selector executor and its connector pipeline. open configures
 * and registers the socket, readChannel pulls incoming bytes in 1024-byte chunks into the
 * pipeline, and close shuts the socket, completes closeFuture and reports a disconnect. Closing on
 * end of stream or read errors is requested through the connector, which routes it through the
 * outbound handler.
 */
package com.netease.nimlib.net.socket.channel;

import android.util.SparseArray;

import com.netease.nimlib.monitor.net.traffic.TrafficMonitor;
import com.netease.nimlib.net.socket.core.SelectorExecutor;
import com.netease.nimlib.net.socket.nio.NioSocket;
import com.netease.nimlib.net.socket.util.ChannelUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

public final class NioChannel implements Channel {
    ChannelConnector connector;
    private NioSocket socket;
    private ChannelFuture closeFuture;
    private volatile SelectionKey selectionKey;

    /**
     * The connector is built first because the ChannelFuture constructor asks this channel's
     * connector for its executor.
     */
    public NioChannel(SelectorExecutor executor) {
        this.connector = new ChannelConnector(this, executor);
        this.socket = new NioSocket(this);
        this.closeFuture = new ChannelFuture(this);
    }

    @Override
    public final ChannelFuture write(Object obj) {
        return this.connector.write(obj);
    }

    @Override
    public final ChannelConnector getConnector() {
        return this.connector;
    }

    @Override
    public final void open(SparseArray<Object> options) throws Exception {
        this.socket.configure(options);
        boolean retried = false;
        while (true) {
            try {
                // The key returned by registration is stored so the connector can change interest
                // ops later.
                this.selectionKey = this.socket.register(this.connector.getExecutor().getSelector(), this);
                return;
            } catch (CancelledKeyException e) {
                // Retry once after letting the selector drop cancelled keys.
                if (retried) {
                    throw e;
                }
                this.connector.getExecutor().selectNow();
                retried = true;
            }
        }
    }

    public final void setSelectionKey(SelectionKey selectionKey) {
        this.selectionKey = selectionKey;
    }

    @Override
    public final NioSocket getBuffer() {
        return this.socket;
    }

    @Override
    public final SelectorExecutor getExecutor() {
        return this.connector.getExecutor();
    }

    @Override
    public final boolean isOpen() {
        return this.socket.isOpen();
    }

    @Override
    public final void flush() {
        this.connector.connectFuture();
    }

    @Override
    public final SelectionKey getSelectionKey() {
        return this.selectionKey;
    }

    @Override
    public final void close() {
        // While writes are pending, closing is deferred: flush is posted to the executor, which
        // asks the connector to close through the outbound handler.
        if (this.socket.hasPendingWrite()) {
            this.connector.getExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    flush();
                }
            });
        } else if (!this.closeFuture.isDone()) {
            // The state before closing is recorded so the disconnect event fires only on a
            // connected-to-closed change, not for a socket that never connected.
            boolean wasConnected = this.socket.isConnected();
            try {
                this.socket.close();
                this.closeFuture.setSuccess();
            } catch (Throwable th) {
                this.closeFuture.setFailure(th);
            } finally {
                if (wasConnected && !this.socket.isConnected()) {
                    ChannelUtils.runInLoop(this.connector.getExecutor(), new Runnable() {
                        @Override
                        public final void run() {
                            NioChannel.this.connector.onDisconnect();
                        }
                    });
                }
                // The key is cancelled even if the socket close threw; none is held if open failed
                // before registering.
                if (this.selectionKey != null) {
                    this.selectionKey.cancel();
                }
            }
        }
    }

    public final void readChannel() {
        // Counts full-buffer reads in this call; with the limit of 16, a 20 KB backlog yields 16
        // reads of 1024 bytes and the rest is left for a later call.
        int readCount = 0;
        while (true) {
            boolean reachedEnd = false;
            try {
                // A fresh buffer per read, since it is handed to the pipeline and not reused.
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                int count = this.socket.read(byteBuffer);
                // Zero bytes ends this round quietly; a negative count marks end of stream.
                if (count <= 0) {
                    reachedEnd = count < 0;
                } else {
                    TrafficMonitor.getInstance().onReceived(count, byteBuffer);
                    this.connector.fireRead(byteBuffer);
                    // Keep reading while the buffer came back full, at most 16 times.
                    if (count >= 1024 && ++readCount < 16) {
                        continue;
                    }
                }
                this.connector.flushPending();
                // At end of stream an open socket is closed through the pipeline, after
                // readComplete has been signalled.
                if (reachedEnd && this.socket.isOpen()) {
                    this.connector.connectFuture();
                }
            } catch (Throwable th) {
                this.connector.flushPending();
                this.connector.fireExceptionCaught(th);
                // After an error the channel is closed only if still open and the error was an
                // IOException or end of stream was reached.
                if (this.socket.isOpen() && (reachedEnd || th instanceof IOException)) {
                    this.connector.connectFuture();
                }
            }
            return;
        }
    }
}
