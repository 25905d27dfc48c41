/*
 * Outcome codes for a route response; of these, only SUCCESS can make RouteResponse.isFallback
 * true.
 */
package gg.ixleza.lobby.protocol;

public enum RouteResponseStatus {
    SUCCESS,
    GROUP_FULL,
    NO_ROUTE,
    PLAYER_NOT_FOUND,
    ERROR
}
