// Stand-in for Minecraft 1.21.1's compound tag (not the real game): ints by key.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Integer> ints = new HashMap<>();

    public boolean contains(String key) {
        return ints.containsKey(key);
    }

    public int getInt(String key) {
        return ints.getOrDefault(key, 0);
    }

    public void putInt(String key, int value) {
        ints.put(key, value);
    }
}
