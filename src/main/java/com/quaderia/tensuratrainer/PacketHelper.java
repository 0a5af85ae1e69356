/*
 * Builds Manascore and Tensura client-to-server request packets for skill activation, release,
 * toggling, preset change and slot swap, and hands each to wrapAndSend. wrapAndSend looks up the
 * type and codec that Architectury's NetworkAggregator registered for the packet's id. It encodes
 * the packet to bytes using the current level's registry access and sends the bytes wrapped in a
 * BufCustomPacketPayload. If either lookup is null, no level is loaded, or encoding throws, it
 * sends the packet object directly instead.
 */
package com.quaderia.tensuratrainer;

import dev.architectury.impl.NetworkAggregator;
import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillActivationPacket;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillReleasePacket;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillTogglePacket;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class PacketHelper {
  @SuppressWarnings("deprecation")
  private static void wrapAndSend(ResourceLocation id, CustomPacketPayload packet) {
    try {
      @SuppressWarnings({ "unchecked", "rawtypes" })
      CustomPacketPayload.Type<NetworkAggregator.BufCustomPacketPayload> type = (CustomPacketPayload.Type) NetworkAggregator.C2S_TYPE
          .get(id);

      @SuppressWarnings("unchecked")
      StreamCodec<ByteBuf, Object> codec = (StreamCodec<ByteBuf, Object>) NetworkAggregator.C2S_CODECS.get(id);

      if (type != null && codec != null) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
          RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), mc.level.registryAccess());

          codec.encode(buf, packet);
          // getBytes copies the readable bytes into a new array, so the buffer can be released
          // straight after.
          byte[] bytes = ByteBufUtil.getBytes(buf);

          buf.release();

          NetworkAggregator.BufCustomPacketPayload wrappedPayload = new NetworkAggregator.BufCustomPacketPayload(type,
              bytes);
          NetworkManager.sendToServer(wrappedPayload);
          // Returning here keeps the direct-send fallback below from sending the packet a second
          // time.
          return;
        }
      }
    } catch (Exception e) {
      // After logging, control falls through to the direct send.
      e.printStackTrace();
    }

    NetworkManager.sendToServer(packet);
  }

  public static void sendActivation(int keyNumber, ResourceLocation skillId, int mode) {
    // The argument order differs between methods: activation takes key, skill, mode; release takes
    // key, mode, skill.
    RequestSkillActivationPacket packet = new RequestSkillActivationPacket(keyNumber, skillId, mode);
    wrapAndSend(RequestSkillActivationPacket.TYPE.id(), packet);
  }

  public static void sendRelease(int keyNumber, int mode, ResourceLocation skillId) {
    RequestSkillReleasePacket packet = new RequestSkillReleasePacket(keyNumber, mode, skillId);
    wrapAndSend(RequestSkillReleasePacket.TYPE.id(), packet);
  }

  public static void sendToggle(ResourceLocation skillId) {
    RequestSkillTogglePacket packet = new RequestSkillTogglePacket(skillId);
    wrapAndSend(RequestSkillTogglePacket.TYPE.id(), packet);
  }

  public static void sendPresetChange(int presetIdx) {
    // presetIdx is shifted by one before the packet is built, so 0 becomes 1. sendSwapSkill passes
    // its presetIdx unchanged.
    RequestAbilityModeChangePacket packet = RequestAbilityModeChangePacket.changePresetPacket(presetIdx + 1, false);
    wrapAndSend(RequestAbilityModeChangePacket.TYPE.id(), packet);
  }

  public static void sendSwapSkill(int slot, int presetIdx, ResourceLocation skillId, int mode) {
    RequestAbilityModeChangePacket packet = RequestAbilityModeChangePacket.changeAbilityPacket(slot, presetIdx, skillId,
        mode);
    wrapAndSend(RequestAbilityModeChangePacket.TYPE.id(), packet);
  }
}
