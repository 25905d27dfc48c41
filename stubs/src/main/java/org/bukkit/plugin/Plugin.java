// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();
}
