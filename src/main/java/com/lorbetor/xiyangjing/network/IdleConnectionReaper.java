/*
 * Background thread that periodically prunes a PoolingConnManager's expired and idle connections
 * and exits once the pool is empty. A single static instance is shared: start creates and launches
 * it only when none exists, and the thread clears that field itself on exit so a later start can
 * create a fresh one.
 */
package com.lorbetor.xiyangjing.network;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 用于回收已创建但闲置的连接的线程。
 * <p>
 * 启动及结束
 * <ul>
 * <li>在连接池的{@link PoolingConnManager#requestConnection(HttpRoute, Object)}操作时启动。</li>
 * <li>每隔一段时间（{@link #intervalSeconds 秒}）回收一次闲置（{@link #idleSeconds}
 * 秒）的连接。</li>
 * <li>当连接池里没有连接时，该线程将自动退出，以节约资源。</li>
 * </ul>
 */
class IdleConnectionReaper extends Thread {

    private static IdleConnectionReaper instance = null;

    /**
     * Synchronized on the class, so concurrent connection requests cannot start two reapers; the
     * arguments are ignored while a reaper already exists.
     */
    public synchronized static void start(PoolingConnManager cm, int idleSecs,
            int interv) {
        if (instance == null) {
            instance = new IdleConnectionReaper(cm, idleSecs, interv);
            instance.start();
        }
    }

    private final PoolingConnManager manager;

    private final int idleSeconds;
    private final int intervalSeconds;

    public IdleConnectionReaper(PoolingConnManager manager, int idleSeconds,
            int intervalSeconds) {
        this.manager = manager;
        this.idleSeconds = idleSeconds;
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    // The timed wait works as a sleep; with the 30 passed by PoolingConnManager it
                    // lasts 30000 ms.
                    this.wait(intervalSeconds * 1000);// 每隔 intervalSeconds 秒检测一下
                }
                // Expired connections are closed first, then any left unused for longer than
                // idleSeconds, which is 25 s as PoolingConnManager calls it.
                manager.closeExpiredConnections();
                manager.closeIdleConnections(idleSeconds, TimeUnit.SECONDS);// 清除空闲超过 idleSeconds 秒的连接
                // Takes the same class monitor as the synchronized static start, so start cannot
                // see a non-null instance that is about to exit and then skip creating a new one.
                synchronized (IdleConnectionReaper.class) {
                    if (manager.getConnectionsInPool() == 0) {
                        instance = null;// 此对象将被GC，与新的对象交替
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the thread ends with the field cleared, so the next start creates a
            // replacement.
            instance = null;// 此对象将被GC，与新的对象交替
        }
    }
}
