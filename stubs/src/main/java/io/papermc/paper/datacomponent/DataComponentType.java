// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package io.papermc.paper.datacomponent;

/** A kind of data component an item stack can carry, with values of type T. */
public record DataComponentType<T>(String key) {
}
