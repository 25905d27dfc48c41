// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    /** "namespace:key", or "key" in the minecraft namespace; null when either part is not valid. */
    public static NamespacedKey fromString(String string) {
        String[] parts = string.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+") ? new NamespacedKey(namespace, key) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
