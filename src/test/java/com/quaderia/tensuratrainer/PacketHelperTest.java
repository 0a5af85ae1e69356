/*
 * Checks how PacketHelper's client-to-server packets reach the server. They are wrapped in the
 * aggregator's buffer payload when a codec and a level exist, and sent plain otherwise. The preset
 * number is shifted to one-based.
 */
package com.quaderia.tensuratrainer;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import dev.architectury.impl.NetworkAggregator;
import dev.architectury.networking.NetworkManager;
import examplehost.ExampleHost;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillReleasePacket;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillTogglePacket;

class PacketHelperTest extends TrainerTestBase {
    @Test
    void aWrappedPacketDecodesBackToTheSamePacketAtTheServer() {
        // A null skill id in the swap has to survive the round trip too.
        PacketHelper.sendRelease(2, 1, ExampleHost.id("fire_lance"));
        PacketHelper.sendSwapSkill(1, 4, null, 0);

        // ARRIVED holds the wire form, and RECEIVED the packet the server decoded from it.
        assertInstanceOf(NetworkAggregator.BufCustomPacketPayload.class, NetworkManager.ARRIVED.get(0));
        assertEquals(new RequestSkillReleasePacket(2, 1, ExampleHost.id("fire_lance")), NetworkManager.RECEIVED.get(0));
        assertEquals(swap(1, 4, null), NetworkManager.RECEIVED.get(1));
    }

    @Test
    void withoutACodecOrALevelThePacketGoesOutPlain() {
        // With its codec removed the toggle goes out plain; after joinWorld(null, null) there is
        // no level, so the release, whose codec remains, goes out plain too.
        NetworkAggregator.C2S_CODECS.remove(RequestSkillTogglePacket.TYPE.id());
        PacketHelper.sendToggle(ExampleHost.id("body_armor"));
        mc.joinWorld(null, null);
        PacketHelper.sendRelease(0, 0, ExampleHost.id("power_strike"));

        assertEquals(new RequestSkillTogglePacket(ExampleHost.id("body_armor")), NetworkManager.ARRIVED.get(0));
        assertEquals(release(0, "power_strike"), NetworkManager.ARRIVED.get(1));
    }

    @Test
    void thePresetChangeIsOneBased() {
        // Zero-based presets 0 and 8 arrive as 1 and 9.
        PacketHelper.sendPresetChange(0);
        PacketHelper.sendPresetChange(8);

        assertEquals(presetChange(1), NetworkManager.RECEIVED.get(0));
        assertEquals(presetChange(9), NetworkManager.RECEIVED.get(1));
    }
}
