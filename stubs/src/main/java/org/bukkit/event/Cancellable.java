// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.event;

/** An event whose handlers may stop what it stands for. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
