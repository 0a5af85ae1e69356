// Stand-in for Minecraft 1.21.1's client level (not the real game): a flat world, solid below
// groundY and air above, and the entities in it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class ClientLevel {
    public record BlockState(boolean isAir) {
    }

    private final int groundY;
    private final RegistryAccess registryAccess = new RegistryAccess();
    public final List<Entity> entities = new ArrayList<>();

    public ClientLevel(int groundY) {
        this.groundY = groundY;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public BlockState getBlockState(BlockPos pos) {
        return new BlockState(pos.getY() >= groundY);
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
