// Stand-in for Bukkit's API: a configuration read and written by
// dotted paths ("a.b" is key b inside section a).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;

public abstract class FileConfiguration {

    protected Map<String, Object> root = new LinkedHashMap<>();

    public abstract void save(File file) throws IOException;

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * null removes the key; an ItemStack is kept as a section of its type and amount.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        String key = keys[keys.length - 1];
        if (value == null) section.remove(key);
        else section.put(key, value instanceof ItemStack item ? Map.of("type", item.type(), "amount", item.amount()) : value);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    /**
     * Bukkit keeps only strings and primitive wrappers, while this stub turns any non-null element
     * into its string.
     */
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(String::valueOf).toList() : List.of();
    }

    /**
     * Bukkit gives null for a value that is not an ItemStack, but here any section becomes one,
     * and a section lacking type or amount throws.
     */
    public ItemStack getItemStack(String path) {
        return get(path) instanceof Map<?, ?> item ? new ItemStack((String) item.get("type"), ((Number) item.get("amount")).intValue()) : null;
    }
}
