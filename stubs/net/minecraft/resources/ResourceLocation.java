// Stand-in for Minecraft 1.21.1's resource location (not the real game): "namespace:path",
// compared by value.
package net.minecraft.resources;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ResourceLocation(String namespace, String path) {
    private static final Pattern FORMAT = Pattern.compile("([a-z0-9_.-]+):([a-z0-9_./-]+)");

    /** Writes a nullable location as a length-prefixed UTF-8 string, -1 for null. */
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = StreamCodec.of(
        (buf, id) -> {
            if (id == null) {
                buf.writeInt(-1);
                return;
            }
            byte[] bytes = id.toString().getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        },
        buf -> {
            int length = buf.readInt();
            return length < 0 ? null : tryParse(buf.readCharSequence(length, StandardCharsets.UTF_8).toString());
        });

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** Null for anything that is not "namespace:path". */
    public static ResourceLocation tryParse(String text) {
        Matcher m = FORMAT.matcher(text);
        return m.matches() ? new ResourceLocation(m.group(1), m.group(2)) : null;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
