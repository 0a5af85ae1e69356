// Stand-in for Minecraft 1.21.1's key mapping (not the real game): the same object as class_304.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.class_304;

public class KeyMapping extends class_304 {
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        super(name, type, keyCode, category);
    }

    public boolean consumeClick() {
        return method_1436();
    }
}
