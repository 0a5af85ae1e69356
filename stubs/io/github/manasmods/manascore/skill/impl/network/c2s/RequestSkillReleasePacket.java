// Stand-in for ManasCore's RequestSkillReleasePacket (not the real ManasCore): its fields, TYPE and codec.
package io.github.manasmods.manascore.skill.impl.network.c2s;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestSkillReleasePacket(int keyNumber, int mode, ResourceLocation skillId) implements CustomPacketPayload {
    public static final Type<RequestSkillReleasePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("manascore", "request_skill_release"));
    public static final StreamCodec<ByteBuf, RequestSkillReleasePacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeInt(p.keyNumber());
            buf.writeInt(p.mode());
            ResourceLocation.STREAM_CODEC.encode(buf, p.skillId());
        },
        buf -> new RequestSkillReleasePacket(buf.readInt(), buf.readInt(), ResourceLocation.STREAM_CODEC.decode(buf)));

    @Override
    public Type<RequestSkillReleasePacket> type() {
        return TYPE;
    }
}
