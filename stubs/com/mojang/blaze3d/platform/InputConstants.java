// Stand-in for Minecraft 1.21.1's input constants (not the real game): a key counts as held while
// the host has it in HELD.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_3675;

public class InputConstants extends class_3675 {
    public static final Set<Integer> HELD = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        // The window argument is ignored; Minecraft asks GLFW about that window.
        return HELD.contains(key);
    }

    public static class Type extends class_307 {
        public static final Type KEYSYM = new Type("keysym");

        private Type(String name) {
            super(name);
        }
    }
}
