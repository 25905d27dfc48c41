// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit;

public enum Material {
    AIR,
    COMPASS,
    PLAYER_HEAD,
    RED_BED;

    public boolean isAir() {
        return this == AIR;
    }
}
