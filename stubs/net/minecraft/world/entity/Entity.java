// Stand-in for Minecraft 1.21.1's entity (not the real game): id, type, position, rotation and
// whether it is alive.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Constructed from a type alone, unlike Minecraft's Entity, which also takes a Level; whether it
 * is alive is a plain public field rather than depending on removal.
 */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public boolean alive = true;

    public Entity(EntityType type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean isAlive() {
        return alive;
    }
}
