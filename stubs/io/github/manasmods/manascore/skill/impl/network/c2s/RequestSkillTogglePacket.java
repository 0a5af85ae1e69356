// Stand-in for ManasCore's RequestSkillTogglePacket (not the real ManasCore): its fields, TYPE and codec.
package io.github.manasmods.manascore.skill.impl.network.c2s;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestSkillTogglePacket(ResourceLocation skillId) implements CustomPacketPayload {
    public static final Type<RequestSkillTogglePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("manascore", "request_skill_toggle"));
    public static final StreamCodec<ByteBuf, RequestSkillTogglePacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            ResourceLocation.STREAM_CODEC.encode(buf, p.skillId());
        },
        buf -> new RequestSkillTogglePacket(ResourceLocation.STREAM_CODEC.decode(buf)));

    @Override
    public Type<RequestSkillTogglePacket> type() {
        return TYPE;
    }
}
