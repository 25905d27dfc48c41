// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** The profile a player head shows: an id, a name and properties, each optional. */
public record ResolvableProfile(UUID uuid, String name, List<ProfileProperty> properties) {

    public static Builder resolvableProfile() {
        return new Builder();
    }

    public static final class Builder {

        private UUID uuid;
        private String name;
        private final List<ProfileProperty> properties = new ArrayList<>();

        public Builder uuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addProperties(Collection<ProfileProperty> properties) {
            this.properties.addAll(properties);
            return this;
        }

        public ResolvableProfile build() {
            return new ResolvableProfile(uuid, name, List.copyOf(properties));
        }
    }
}
