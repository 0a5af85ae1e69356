// Stand-in for Tensura's ability mode change request (not the real Tensura): either a preset
// change or a skill swap into a slot, with its TYPE and codec.
package io.github.manasmods.tensura.network.c2s;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** flag is changePresetPacket's second argument, carried as given. */
public record RequestAbilityModeChangePacket(boolean presetChange, int preset, boolean flag, int slot,
                                             ResourceLocation skill, int mode) implements CustomPacketPayload {
    public static final Type<RequestAbilityModeChangePacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("tensura", "request_ability_mode_change"));
    public static final StreamCodec<ByteBuf, RequestAbilityModeChangePacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeBoolean(p.presetChange());
            buf.writeInt(p.preset());
            buf.writeBoolean(p.flag());
            buf.writeInt(p.slot());
            ResourceLocation.STREAM_CODEC.encode(buf, p.skill());
            buf.writeInt(p.mode());
        },
        buf -> new RequestAbilityModeChangePacket(buf.readBoolean(), buf.readInt(), buf.readBoolean(), buf.readInt(),
            ResourceLocation.STREAM_CODEC.decode(buf), buf.readInt()));

    public static RequestAbilityModeChangePacket changePresetPacket(int preset, boolean flag) {
        return new RequestAbilityModeChangePacket(true, preset, flag, -1, null, 0);
    }

    public static RequestAbilityModeChangePacket changeAbilityPacket(int slot, int preset, ResourceLocation skill, int mode) {
        return new RequestAbilityModeChangePacket(false, preset, false, slot, skill, mode);
    }

    @Override
    public Type<RequestAbilityModeChangePacket> type() {
        return TYPE;
    }
}
