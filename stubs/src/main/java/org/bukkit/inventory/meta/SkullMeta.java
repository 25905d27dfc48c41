// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/** The meta of a PLAYER_HEAD: whose head it shows. */
public class SkullMeta extends ItemMeta {

    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }
}
