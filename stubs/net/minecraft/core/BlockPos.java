// Stand-in for Minecraft 1.21.1's block position (not the real game).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getY() {
        return y;
    }

    public BlockPos below() {
        return new BlockPos(x, y - 1, z);
    }
}
