package com.quaderia.tensuratrainer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Fabric entry as the loader joins it; NeoForgeTrainerClientTest runs the same through NeoForge. */
class FabricTrainerClientTest extends TrainerTestBase {
    @Test
    void keysOpenTheScreenToggleTheTrainerAndEveryTickTrains() {
        // K opens the screen only when the next tick runs.
        mc.pressKey(GLFW.GLFW_KEY_K);
        tick(1);
        assertInstanceOf(TrainerScreen.class, mc.screen);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);

        mc.pressKey(GLFW.GLFW_KEY_I);
        tick(1);
        assertFalse(TrainerSettings.modEnabled);
        mc.pressKey(GLFW.GLFW_KEY_I);
        tick(1);
        assertTrue(TrainerSettings.modEnabled);
        assertEquals(List.of("\u00A7c[Tensura Trainer] Disabled", "\u00A7a[Tensura Trainer] Enabled"), player.chat);

        TrainerSettings.autoTrain[0][0] = true;
        // power_strike sits in preset 0 slot 0, so one tick sends exactly one activation.
        assertEquals(List.of(activation(0, "power_strike")), tick(1));

        // Without a world the tick does nothing, and K opens no screen.
        mc.joinWorld(null, null);
        mc.pressKey(GLFW.GLFW_KEY_K);
        assertEquals(none(), tick(1));
        assertNull(mc.screen);
    }
}
