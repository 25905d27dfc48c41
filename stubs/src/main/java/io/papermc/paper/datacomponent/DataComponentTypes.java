// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

public final class DataComponentTypes {

    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("minecraft:profile");

    private DataComponentTypes() {
    }
}
