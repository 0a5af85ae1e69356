// Stand-in for Minecraft 1.21.1's options (not the real game): the key bindings the game knows.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final List<class_304> keyMappings = new ArrayList<>(List.of(keyShift));
}
