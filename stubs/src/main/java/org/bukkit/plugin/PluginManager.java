// Stand-in for Paper's API: the loaded plug-ins, the registered permissions and the event handlers,
// which are called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();

    private record RegisteredHandler(EventPriority priority, Listener listener, Method method) {
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plugin argument is ignored, so a disabled plug-in's handlers still get events, which
     * Bukkit skips. Only public methods are scanned, while Bukkit also finds declared ones.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new RegisteredHandler(handler.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(RegisteredHandler::priority));
    }

    public void callEvent(Object event) {
        for (RegisteredHandler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener());
                    e.printStackTrace();
                }
            }
        }
    }

    public void addPermission(Permission permission) {
        if (permissions.putIfAbsent(permission.getName().toLowerCase(), permission) != null) {
            throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
        }
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }
}
