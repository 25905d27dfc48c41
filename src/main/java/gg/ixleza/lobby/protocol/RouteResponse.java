/*
 * Immutable route response that links a request id and a player to the requested and resolved
 * groups, the target server, the reason, the status and the fallback path.
 */
package gg.ixleza.lobby.protocol;

import java.util.List;
import java.util.UUID;

public record RouteResponse(UUID requestId,
                            UUID playerUniqueId,
                            String requestedGroup,
                            String resolvedGroup,
                            String targetServer,
                            RouteRequestReason reason,
                            RouteResponseStatus status,
                            List<String> fallbackPath) {

    /**
     * True only when the status is SUCCESS, both group names are set and differ ignoring case, and
     * the path has two or more entries; for example, a request for lobby that resolves to hub
     * along the path [lobby, hub] gives true, while a one-entry path gives false.
     */
    public boolean isFallback() {
        return status == RouteResponseStatus.SUCCESS
                && resolvedGroup != null
                && requestedGroup != null
                && !resolvedGroup.equalsIgnoreCase(requestedGroup)
                && fallbackPath != null
                && fallbackPath.size() > 1;
    }
}
