// Stand-in for Minecraft 1.21.1's client (not the real game): holds the level, the player, the
// open screen and the key bindings, and routes key presses as the game does.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft extends class_310 {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    /** Run at the end of every client tick: the loader's tick events. */
    public final List<Runnable> endTickHooks = new ArrayList<>();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Sets the level and the player under both their names; null leaves the world. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        this.level = this.field_1687 = level;
        this.player = this.field_1724 = player;
    }

    /** Gives the screen its client, font and a 480 x 270 scaled window and initialises it; null closes. */
    public void setScreen(Screen screen) {
        // Unlike Minecraft, the old screen gets no removed call, and null never opens a title or
        // death screen.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 480, 270);
            System.out.println("[screen] " + screen.getClass().getSimpleName() + " opened");
        } else {
            System.out.println("[screen] closed");
        }
    }

    @Override
    public void method_1507(Screen screen) {
        setScreen(screen);
    }

    /** A key press goes to the open screen, otherwise to every binding with that key code. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
            return;
        }
        for (class_304 binding : options.keyMappings) {
            if (binding.getKeyCode() == keyCode) binding.click();
        }
    }

    public void tick() {
        endTickHooks.forEach(Runnable::run);
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
