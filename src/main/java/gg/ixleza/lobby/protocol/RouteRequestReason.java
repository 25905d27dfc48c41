/*
 * Two reasons a route request can carry: QUEUE or SHUTDOWN.
 */
package gg.ixleza.lobby.protocol;

public enum RouteRequestReason {
    QUEUE,
    SHUTDOWN
}
