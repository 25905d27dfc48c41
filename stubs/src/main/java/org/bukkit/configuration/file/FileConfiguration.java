// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** The root section of a configuration file. */
public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<?, ?> values) {
        super(values);
    }
}
