// Stand-in for Fabric API's key binding helper (not the real API): hands the binding to the game.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.client.Minecraft;

public class KeyBindingHelper {
    /**
     * Unlike Fabric, which refuses a binding registered twice, this stub adds it again.
     */
    public static class_304 registerKeyBinding(class_304 binding) {
        Minecraft.getInstance().options.keyMappings.add(binding);
        return binding;
    }
}
