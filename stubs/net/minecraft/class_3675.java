// Stand-in for Minecraft 1.21.1's input constants under their Fabric intermediary names (not the
// real game). InputConstants extends it.
package net.minecraft;

public class class_3675 {
    /** The input type of a key binding. */
    public static class class_307 {
        public static final class_307 field_1668 = new class_307("keysym");
        private final String name;

        protected class_307(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
