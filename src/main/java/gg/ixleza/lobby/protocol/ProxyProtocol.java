/*
 * String constants for the message channel and the route request and response message types; the
 * private constructor prevents any instances.
 */
package gg.ixleza.lobby.protocol;

public final class ProxyProtocol {

    public static final String CHANNEL = "ixleza:lobby";
    public static final String ROUTE_REQUEST = "route_request";
    public static final String ROUTE_RESPONSE = "route_response";

    private ProxyProtocol() {
    }
}
