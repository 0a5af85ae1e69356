// Stand-in for Minecraft 1.21.1's sound events (not the real game): sounds are named by location.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final ResourceLocation UI_BUTTON_CLICK = ResourceLocation.fromNamespaceAndPath("minecraft", "ui.button.click");
}
