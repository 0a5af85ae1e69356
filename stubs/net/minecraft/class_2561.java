// Stand-in for Minecraft 1.21.1's text component under its Fabric intermediary name (not the real
// game). Component extends it.
package net.minecraft;

import net.minecraft.network.chat.Component;

public abstract class class_2561 {
    /** Component.literal under its intermediary name. */
    public static class_2561 method_43470(String text) {
        return Component.literal(text);
    }
}
