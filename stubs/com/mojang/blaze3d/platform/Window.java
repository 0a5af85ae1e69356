// Stand-in for Minecraft 1.21.1's window (not the real game): no window opens, it only has a handle.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() {
        // This is a fixed value; Minecraft returns the GLFW window handle.
        return 1L;
    }
}
