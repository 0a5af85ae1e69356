// Stand-in for Minecraft 1.21.1's client player (not the real game): keeps and prints the chat
// lines sent to it.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class LocalPlayer extends Entity {
    public float yHeadRot, yHeadRotO;
    public final List<String> chat = new ArrayList<>();

    public LocalPlayer() {
        super(new EntityType("entity.minecraft.player"));
    }

    public float getEyeHeight() {
        // Fixed at standing height; Minecraft's changes with pose, such as sneaking.
        return 1.62F;
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }

    /** sendSystemMessage under its intermediary name. */
    public void method_43496(class_2561 message) {
        sendSystemMessage((Component) message);
    }
}
