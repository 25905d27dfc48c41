// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package com.destroystokyo.paper.profile;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** A player's id, name and properties (the skin is the "textures" property). */
public class PlayerProfile {

    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new HashSet<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    public boolean hasTextures() {
        return properties.stream().anyMatch(property -> property.name().equals("textures"));
    }

    public void setProperty(ProfileProperty property) {
        properties.removeIf(existing -> existing.name().equals(property.name()));
        properties.add(property);
    }

    /** There is no network here to look the skin up: the profile stays as it is. */
    public boolean complete() {
        return hasTextures();
    }
}
