/*
 * Gives the connection pool a fixed cap of six connections for every route.
 */
package com.lorbetor.xiyangjing.network;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

/**
 * 连接数配置策略
 * <p>
 * 返回常数6，表示所有情况下最大6个连接。
 */
final class MaxConnectionsPerRoute implements ConnPerRoute {

    public int getMaxForRoute(HttpRoute route) {
        return 6;
    }
}
