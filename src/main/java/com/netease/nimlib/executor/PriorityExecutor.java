/*
 * Runs submitted tasks on a thread pool whose queue orders waiting work by priority, then by
 * submission order. Every task enters through enqueue wrapped in PriorityRunnable, and the queue
 * comparator relies on that when it casts. start and shutdown swap the inner ExecutorService under
 * the instance lock, so a pool can be stopped and started again; while none is running, submitted
 * tasks are dropped. PoolConfig supplies the sizes and timeouts, and NamedThreadFactory names and
 * normalises the worker threads.
 */
package com.netease.nimlib.executor;

import android.os.Build;
import android.util.Log;

import java.util.Comparator;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 优先级线程池，高优先级任务优先执行
 */
public final class PriorityExecutor implements Executor {

    /**
     * Runs each task synchronously on the caller's thread, with no queueing and no priority.
     */
    public static final Executor DIRECT_EXECUTOR = new Executor() {
        public final void execute(Runnable r) {
            r.run();
        }
    };

    /**
     * Three core threads, a maximum pool size of five, and idle core threads may end after the
     * keep-alive.
     */
    public static PoolConfig DEFAULT_CONFIG = new PoolConfig(3, 5, true); // 默认配置

    public static PoolConfig SINGLE_THREAD_CONFIG = new PoolConfig(1, 1, false); // 单线程配置

    /**
     * 带优先级的任务类。
     */
    static final class PriorityRunnable implements Runnable {

        /**
         * Shared by every instance; each new task takes the next value, so tasks of equal priority
         * keep their submission order.
         */
        private static int sequenceCounter = 0;

        /**
         * Returns a negative value when r0 must run first. Higher priority wins: priority 5
         * against 0 gives 0 - 5 = -5, so r0 goes first; on equal priority the lower sequence wins,
         * e.g. sequence 3 against 7 gives -4.
         */
        public static final int compareByPriority(PriorityRunnable r0, PriorityRunnable r1) {
            return r0.priority != r1.priority ? r1.priority - r0.priority : r0.sequence - r1.sequence;
        }

        /** 序号  */
        private int sequence;
        /** 任务优先级 */
        private int priority;
        /** 任务体 */
        private Runnable task;

        public PriorityRunnable(Runnable task, int priority) {
            this.sequence = sequenceCounter++;
            this.task = task;
            this.priority = priority;
        }

        @Override
        public final void run() {
            // A null task is accepted at construction and simply does nothing here.
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * Null before start and after shutdown, and in that state enqueue drops tasks.
     */
    private ExecutorService executor;       // 任务池
    private final String poolName;          // 线程池名称
    private final PoolConfig config;        // 配置

    /**
     * 创建线程池并立即启动。
     *
     * @param poolName 线程池名称
     * @param config   配置
     */
    public PriorityExecutor(String poolName, PoolConfig config) {
        this(poolName, config, true);
    }

    /**
     * 参数决定线程池启用的线程模型。
     *
     * @param poolName 线程池名称
     * @param config   配置
     * @param start    是否立即启动
     */
    public PriorityExecutor(String poolName, PoolConfig config, boolean start) {
        this.poolName = poolName;
        this.config = config;
        // queueComparator is a field initializer, which runs before this constructor body, so
        // start can already use it here.
        if (start) {
            start();
        }
    }

    /**
     * 开启线程池。
     */
    public final void start() {
        synchronized (this) {
            // Builds a new pool only when none exists or the old one is shut down, so repeated
            // calls keep the running pool.
            if (executor == null || executor.isShutdown()) {
                // The priority queue is unbounded, so once the core threads are busy, new work
                // waits here in comparator order.
                PriorityBlockingQueue<Runnable> blockingQueue = new PriorityBlockingQueue<Runnable>(11, queueComparator);
                // Tasks the pool rejects, for instance after it has shut down, are dropped
                // silently by DiscardPolicy.
                ThreadPoolExecutor tpe = new ThreadPoolExecutor(
                        config.corePoolSize,
                        config.maximumPoolSize,
                        config.keepAliveMillis,
                        TimeUnit.MILLISECONDS,
                        blockingQueue,
                        new NamedThreadFactory(poolName),
                        new ThreadPoolExecutor.DiscardPolicy()
                );
                /*
                 * allowCoreThreadTimeOut 需要 API 9 及以上
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // When true, idle core threads also end after keepAliveMillis, so an unused
                    // pool holds no threads.
                    tpe.allowCoreThreadTimeOut(config.allowCoreThreadTimeOut);
                }
                executor = tpe;
            }
        }
    }

    /**
     * 提交任务到线程池。
     *
     * @param command 任务体
     */
    @Override
    public final void execute(Runnable command) {
        enqueue(new PriorityRunnable(command, 0)); // 默认优先级为0
    }

    /**
     * 提交指定优先级的任务，值越大优先级越高。
     *
     * @param command  任务体
     * @param priority 优先级，值越大优先级越高
     */
    public final void executeWithPriority(Runnable command, int priority) {
        // Larger values run earlier among waiting tasks; a task that is already running is not
        // interrupted.
        enqueue(new PriorityRunnable(command, priority));
    }

    /**
     * 关闭线程池.
     */
    public final void shutdown() {
        // The reference is cleared under the lock so later submissions are dropped at once, while
        // shutdown itself runs outside the lock. Tasks already queued still run, as
        // ExecutorService.shutdown does not discard them.
        ExecutorService executorToShutdown = null;
        synchronized (this) {
            if (executor != null) {
                executorToShutdown = executor;
                executor = null;
            }
        }
        if (executorToShutdown != null && !executorToShutdown.isShutdown()) {
            executorToShutdown.shutdown();
        }
    }

    /**
     * 获取线程池要执行的任务队列
     *
     * @return 队列任务数
     */
    public final int getQueueSize() {
        int ret = 0;
        // Returns 0 when no pool has been started or the pool was shut down.
        if (executor != null && executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
            Queue queue = tpe.getQueue();
            ret = queue == null ? 0 : queue.size();
            Log.d("PriorityExecutor", "response queue size = " + ret);
        }
        return ret;
    }

    /**
     * 向线程池提交任务。
     *
     * @param runnable 任务体
     */
    private void enqueue(Runnable runnable) {
        // Tasks submitted while no pool is running are ignored without error.
        synchronized (this) {
            if (executor != null) {
                if (!executor.isShutdown()) {
                    executor.execute(runnable);
                }
            }
        }
    }

    // P.Q.优先级顺序比较器
    Comparator<Runnable> queueComparator = new Comparator<Runnable>() {
        @Override
        public final int compare(Runnable left, Runnable right) {
            // The casts hold because enqueue is the only path into the pool, and it always wraps
            // tasks in PriorityRunnable.
            return PriorityRunnable.compareByPriority((PriorityRunnable) left, (PriorityRunnable) right);
        }
    };

    /**
     * 设置线程的名字
     */
    static final class NamedThreadFactory implements ThreadFactory {

        private final ThreadGroup threadGroup;
        private final String namePrefix;
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        NamedThreadFactory(String poolName) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread creating the factory.
            threadGroup = ((s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup());
            namePrefix = poolName + "#";
        }

        public final Thread newThread(Runnable task) {
            // Names run poolName#1, poolName#2 and so on; a stack size of 0 leaves the platform
            // default.
            Thread thread = new Thread(threadGroup, task, namePrefix + threadCounter.getAndIncrement(), 0L);
            // A new thread inherits daemon status and priority from its creator, so both are reset
            // to keep the workers uniform.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    /**
     * 线程池配置
     */
    public static final class PoolConfig {

        public int corePoolSize;
        public int maximumPoolSize;
        /**
         * Always set to 30000 by the constructor, which takes no keep-alive argument.
         */
        public int keepAliveMillis;  // 30 seconds
        public boolean allowCoreThreadTimeOut;

        public PoolConfig(int corePoolSize, int maximumPoolSize, boolean allowCoreThreadTimeOut) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveMillis = 30 * 1000;
            this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
        }
    }
}
