// Stand-in for Minecraft 1.21.1's client class under its Fabric intermediary name (not the real
// game). Minecraft extends it, so both names are the same client object.
package net.minecraft;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public abstract class class_310 {
    /** The level; Minecraft.joinWorld sets it together with Minecraft.level. */
    public ClientLevel field_1687;
    /** The player; Minecraft.joinWorld sets it together with Minecraft.player. */
    public LocalPlayer field_1724;

    /** setScreen under its intermediary name. */
    public abstract void method_1507(Screen screen);
}
