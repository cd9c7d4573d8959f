/*
 * Connection manager that extends the thread-safe pooling manager only to launch the
 * idle-connection reaper whenever a connection is requested.
 */
package com.lorbetor.xiyangjing.network;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * <p>
 * 用于连接池的{@link ThreadSafeClientConnManager}。
 * <p>
 * 在{@link #requestConnection(HttpRoute, Object)}时启动闲置连接回收器
 * <p>
 * 更多信息参照{@link IdleConnectionReaper}类的说明
 */
class PoolingConnManager extends ThreadSafeClientConnManager {

    public PoolingConnManager(HttpParams params, SchemeRegistry schreg) {
        super(params, schreg);
    }

    @Override
    public ClientConnectionRequest requestConnection(HttpRoute route,
            Object state) {
        // Each request tries to start the reaper, but start does nothing while one is running, so
        // a new thread appears only after the pool has emptied and the old reaper has exited.
        IdleConnectionReaper.start(this, 25, 30);
        return super.requestConnection(route, state);
    }
}
