// Stand-in for the Paper API's PluginManager.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            // Priority and ignoreCancelled are ignored, and handlers run in registration order.
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                handlers.add(new Handler(listener, m));
            }
        }
    }

    /** Stand-in for HandlerList.unregisterAll. */
    public void unregisterAll(Listener listener) {
        handlers.removeIf(h -> h.listener() == listener);
    }

    public void callEvent(Object event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                // A handler's exception stops the event here; Bukkit logs it and carries on with
                // the other handlers.
                throw new IllegalStateException(e);
            }
        }
    }
}
