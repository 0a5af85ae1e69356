package com.quaderia.tensuratrainer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class FabricTrainerClient implements ClientModInitializer {

    /**
     * Assigned in onInitializeClient and null before that, which the tick handler's null checks
     * allow for.
     */
    public static class_304 openGuiKey;
    public static class_304 toggleTrainerKey;

    @Override
    public void onInitializeClient() {
        openGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.tensura_trainer.open", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, "key.categories.tensura_trainer"
        ));
        toggleTrainerKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.tensura_trainer.toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_I, "key.categories.tensura_trainer"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Only act while a world and player are loaded
            if (client.field_1687 == null || client.field_1724 == null) {
                // Returning here also skips TrainerTicker.clientTick, so the ticker never runs
                // without a world and player.
                return;
            }
            
            if (openGuiKey != null && openGuiKey.method_1436()) {
                client.method_1507(new TrainerScreen());
            }
            
            if (toggleTrainerKey != null && toggleTrainerKey.method_1436()) {
                // The chat line reports the value after the flip: true becomes false and prints
                // the red Disabled message.
                TrainerSettings.modEnabled = !TrainerSettings.modEnabled;
                if (TrainerSettings.modEnabled) {
                    client.field_1724.method_43496(class_2561.method_43470("§a[Tensura Trainer] Enabled"));
                } else {
                    client.field_1724.method_43496(class_2561.method_43470("§c[Tensura Trainer] Disabled"));
                }
            }

            TrainerTicker.clientTick();
        });
    }
}
