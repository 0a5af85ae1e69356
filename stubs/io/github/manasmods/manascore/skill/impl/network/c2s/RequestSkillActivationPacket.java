// Stand-in for ManasCore's RequestSkillActivationPacket (not the real ManasCore): its fields, TYPE and codec.
package io.github.manasmods.manascore.skill.impl.network.c2s;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestSkillActivationPacket(int keyNumber, ResourceLocation skillId, int mode) implements CustomPacketPayload {
    public static final Type<RequestSkillActivationPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("manascore", "request_skill_activation"));
    public static final StreamCodec<ByteBuf, RequestSkillActivationPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeInt(p.keyNumber());
            ResourceLocation.STREAM_CODEC.encode(buf, p.skillId());
            buf.writeInt(p.mode());
        },
        buf -> new RequestSkillActivationPacket(buf.readInt(), ResourceLocation.STREAM_CODEC.decode(buf), buf.readInt()));

    @Override
    public Type<RequestSkillActivationPacket> type() {
        return TYPE;
    }
}
