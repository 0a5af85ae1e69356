// Stand-in for Minecraft 1.21.1's registry access (not the real game): the packets here write no
// registry-backed values, so it holds nothing.
package net.minecraft.core;

public class RegistryAccess {
}
