// Stand-in for Architectury's network aggregator (not the real Architectury): the client-to-server
// packet types and codecs that mods register, and the payload that carries an encoded packet.
package dev.architectury.impl;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class NetworkAggregator {
    public static final Map<ResourceLocation, CustomPacketPayload.Type<BufCustomPacketPayload>> C2S_TYPE = new HashMap<>();
    public static final Map<ResourceLocation, StreamCodec<?, ?>> C2S_CODECS = new HashMap<>();

    public static void registerC2S(ResourceLocation id, StreamCodec<?, ?> codec) {
        C2S_TYPE.put(id, new CustomPacketPayload.Type<>(id));
        C2S_CODECS.put(id, codec);
    }

    public record BufCustomPacketPayload(CustomPacketPayload.Type<BufCustomPacketPayload> type, byte[] payload)
        implements CustomPacketPayload {
    }
}
