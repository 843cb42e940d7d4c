package com.evneza.app.agakat2.services.upload;

import android.support.v4.util.ArrayMap;

import com.evneza.app.dsglib.Log;

import java.util.Map;

/**
 * Keeps one plugin instance per class for the life of the process.
 */
public class UploadPluginFactory {

    private static Map<Class<? extends UploadPlugin>, UploadPlugin> plugins = new ArrayMap<>();

    /**
     * Возвращает плагин загрузки заданного класса, создавая его при первом запросе.
     *
     * @param cls класс нужного плагина
     * @param <T> тип выходного объекта
     * @return нужный плагин или null, если его не удалось создать
     */
    public static <T extends UploadPlugin> T getPlugin(Class<T> cls) {
        UploadPlugin plugin;
        if (plugins.containsKey(cls)) {
            plugin = cls.cast(plugins.get(cls));
        } else {
            try {
                // The class needs an accessible no-argument constructor. On failure null is
                // returned and nothing is cached, so the next call tries again.
                plugin = cls.newInstance();
                plugins.put(cls, plugin);
            } catch (InstantiationException e) {
                Log.error("AgakatApp", "[UploadPluginFactory] failed to instatiate " + cls.getName() + " plugin. Reason: " + e.getMessage());
                plugin = null;
            } catch (IllegalAccessException e) {
                Log.error("AgakatApp", "[UploadPluginFactory] caught " + e.getMessage());
                plugin = null;
            }
        }
        // Casting null yields null, so a failed creation returns null.
        return cls.cast(plugin);
    }
}
