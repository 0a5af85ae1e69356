// Stand-in for Minecraft 1.21.1's registry-aware packet buffer (not the real game): a view of the
// wrapped netty buffer. The packets here write no registry-backed values, so the registry access
// is taken and not kept.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.RegistryAccess;

@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends DuplicatedByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
