/*
 * Immutable holder for shutdown settings: whether shutdown handling is on, the countdown length, a
 * command to run, whether new queue requests are blocked, a force-close delay and the seconds at
 * which broadcasts happen. The constructor stores values without range checks, so a negative
 * countdown is kept as given.
 */
package gg.ixleza.lobby.models;

import java.util.List;

public class ShutdownSettings {
    
    private final boolean enabled;
    private final int countdownSeconds;
    private final String executeCommand;
    private final boolean blockNewQueueRequests;
    private final int forceCloseDelaySeconds;
    /**
     * Stored and returned as the same list reference that was passed in, with no sorting or
     * removal of duplicates.
     */
    private final List<Integer> broadcastSeconds;
    
    public ShutdownSettings(
            boolean enabled,
            int countdownSeconds,
            String executeCommand,
            boolean blockNewQueueRequests,
            int forceCloseDelaySeconds,
            List<Integer> broadcastSeconds) {
        this.enabled = enabled;
        this.countdownSeconds = countdownSeconds;
        this.executeCommand = executeCommand;
        this.blockNewQueueRequests = blockNewQueueRequests;
        this.forceCloseDelaySeconds = forceCloseDelaySeconds;
        this.broadcastSeconds = broadcastSeconds;
    }
    
    public boolean isEnabled() { return enabled; }
    public int getCountdownSeconds() { return countdownSeconds; }
    public String getExecuteCommand() { return executeCommand; }
    public boolean isBlockNewQueueRequests() { return blockNewQueueRequests; }
    public int getForceCloseDelaySeconds() { return forceCloseDelaySeconds; }
    public List<Integer> getBroadcastSeconds() { return broadcastSeconds; }
}
