// Stand-in for Minecraft 1.21.1's entity type (not the real game).
package net.minecraft.world.entity;

public record EntityType(String descriptionId) {
    public String getDescriptionId() {
        return descriptionId;
    }
}
