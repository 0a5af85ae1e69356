// Stand-in for Minecraft 1.21.1's sound manager (not the real game): there is no audio device, so
// it plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
    }
}
