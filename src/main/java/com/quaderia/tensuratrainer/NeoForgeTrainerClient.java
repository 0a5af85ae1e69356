package com.quaderia.tensuratrainer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod("tensura_trainer")
public class NeoForgeTrainerClient {

  /**
   * Static so the separate GameplayEventHandler instance can read them; both stay null until
   * registerKeys runs.
   */
  public static KeyMapping openGuiKey;
  public static KeyMapping toggleTrainerKey;

  public NeoForgeTrainerClient(IEventBus modEventBus) {
    modEventBus.register(this);
    NeoForge.EVENT_BUS.register(new GameplayEventHandler());
  }

  @SubscribeEvent
  public void registerKeys(RegisterKeyMappingsEvent event) {
    openGuiKey = new KeyMapping(
        "key.tensura_trainer.open",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_K,
        "key.categories.tensura_trainer");
    event.register(openGuiKey);

    toggleTrainerKey = new KeyMapping(
        "key.tensura_trainer.toggle",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_I,
        "key.categories.tensura_trainer");
    event.register(toggleTrainerKey);
  }

  public static class GameplayEventHandler {
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
      Minecraft mc = Minecraft.getInstance();
      // Returns before the key checks and the ticker when no world or player is loaded, since the
      // screen and chat message need a player.
      if (mc.level == null || mc.player == null)
        return;

      // The null check covers ticks before registration; consumeClick takes one queued press per
      // check.
      if (openGuiKey != null && openGuiKey.consumeClick()) {
        mc.setScreen(new TrainerScreen());
      }

      if (toggleTrainerKey != null && toggleTrainerKey.consumeClick()) {
        // The § codes colour the chat message green for enabled and red for disabled.
        TrainerSettings.modEnabled = !TrainerSettings.modEnabled;
        if (TrainerSettings.modEnabled) {
          mc.player.sendSystemMessage(Component.literal("§a[Tensura Trainer] Enabled"));
        } else {
          mc.player.sendSystemMessage(Component.literal("§c[Tensura Trainer] Disabled"));
        }
      }

      // Runs on every tick that has a world and player, whether or not modEnabled is set; this
      // call is not gated here.
      TrainerTicker.clientTick();
    }
  }
}
