// Stand-in for Minecraft 1.21.1's key binding under its Fabric intermediary name (not the real
// game). KeyMapping extends it.
package net.minecraft;

public class class_304 {
    private final int keyCode;
    private int clickCount;
    private boolean down;

    /**
     * Name, type and category are dropped, unlike Minecraft's KeyMapping.
     */
    public class_304(String name, class_3675.class_307 type, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** A press delivered by the host queues one click. */
    public void click() {
        clickCount++;
    }

    /** consumeClick under its intermediary name: takes one queued click. */
    public boolean method_1436() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }
}
