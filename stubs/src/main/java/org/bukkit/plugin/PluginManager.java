// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final BukkitScheduler scheduler;

    public PluginManager(BukkitScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /** Every public method of the listener marked @EventHandler that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and a plug-in that is not enabled is accepted; Bukkit
        // also registers the listener class's own non-public handlers and throws for a disabled
        // plug-in.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
    }

    /** Runs the handlers for the event, LOWEST priority first, MONITOR last. */
    public <T extends Event> T callEvent(T event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.info().priority()))
                .toList();
        for (Handler handler : matching) {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getName() + ": " + ex.getCause());
            }
        }
        return event;
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.isEnabled()) {
            javaPlugin.setEnabled(false);
            // The plug-in's channels in the Messenger stay registered, unlike Bukkit, which
            // unregisters them on disable too.
            handlers.removeIf(handler -> handler.plugin() == plugin);
            scheduler.cancelTasks(plugin);
        }
    }
}
