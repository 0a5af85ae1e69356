// Stand-in for Architectury's network manager (not the real Architectury). sendToServer is the
// server's door: the server is not rebuilt, it keeps and prints what arrives, decoding an
// aggregated payload with the codec registered for its id, and answers nothing.
package dev.architectury.networking;

import java.util.ArrayList;
import java.util.List;

import dev.architectury.impl.NetworkAggregator;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class NetworkManager {
    /** What reached the server as it came. */
    public static final List<CustomPacketPayload> ARRIVED = new ArrayList<>();
    /** The same, aggregated payloads decoded back to their packets. */
    public static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();

    public static void sendToServer(CustomPacketPayload payload) {
        ARRIVED.add(payload);
        String how = "plain";
        if (payload instanceof NetworkAggregator.BufCustomPacketPayload wrapped) {
            @SuppressWarnings("unchecked")
            StreamCodec<ByteBuf, CustomPacketPayload> codec =
                (StreamCodec<ByteBuf, CustomPacketPayload>) NetworkAggregator.C2S_CODECS.get(wrapped.type().id());
            payload = codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(wrapped.payload()), new RegistryAccess()));
            how = "aggregated";
        }
        RECEIVED.add(payload);
        System.out.println("[server] " + payload + " (" + how + ")");
    }
}
