package com.quaderia.tensuratrainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import dev.architectury.networking.NetworkManager;
import examplehost.ExampleHost;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillActivationPacket;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillReleasePacket;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Loads the mod once per test class (each runs in its own JVM) and gives every test a new world
 * with the example host's character and the trainer in a known state.
 */
abstract class TrainerTestBase {
    /**
     * Static, so the mod loads once per class and every test in it shares the client.
     */
    static Minecraft mc;
    /** The queue position flags as shipped (only the first on), read before any test changes them. */
    static final boolean[] SHIPPED_QUEUE_SLOTS = TrainerSettings.autoLearnSlotEnabled.clone();
    LocalPlayer player;

    String loader() {
        return "fabric";
    }

    @BeforeEach
    void joinWorld() throws Exception {
        if (mc == null) mc = ExampleHost.load(loader());
        player = ExampleHost.joinWorld(mc);
        mc.setScreen(null);
        // One tick with the trainer off clears TrainerTicker's timers.
        TrainerSettings.modEnabled = false;
        TrainerSettings.autoLearnQueueEnabled = false;
        TrainerSettings.massLearningEnabled = false;
        mc.tick();
        for (int p = 0; p < 9; p++) {
            Arrays.fill(TrainerSettings.autoTrain[p], false);
            // -1 is the Auto hold duration.
            Arrays.fill(TrainerSettings.holdDuration[p], -1);
            Arrays.fill(TrainerSettings.tickCounter[p], 0);
            Arrays.fill(TrainerSettings.lastEquippedSkill[p], "");
        }
        System.arraycopy(SHIPPED_QUEUE_SLOTS, 0, TrainerSettings.autoLearnSlotEnabled, 0, 6);
        TrainerSettings.autoLearnQueue.clear();
        TrainerSettings.autoLearnActiveQueue.clear();
        TrainerSettings.autoLearnPreset = 0;
        // 1 matches the shipped flags, where only the first position is on.
        TrainerSettings.autoLearnSlots = 1;
        TrainerSettings.energyLimitEnabled = false;
        TrainerSettings.trainMasteredSkills = false;
        TrainerSettings.isSlotsModLoaded = false;
        TrainerSettings.stopThreshold = 15;
        TrainerSettings.resumeThreshold = 85;
        TrainerSettings.tapDelayTicks = 3;
        TrainerSettings.hrelSafetyBuffer = 3;
        TrainerSettings.summonDismissDelay = 2;
        // Then one with every slot idle, which also clears the time-left samples.
        TrainerSettings.modEnabled = true;
        mc.tick();
        // Drops the traffic from the setup ticks, so each test sees only its own packets.
        NetworkManager.ARRIVED.clear();
        NetworkManager.RECEIVED.clear();
        player.chat.clear();
    }

    /** Runs n client ticks and returns the packets that reached the server during them. */
    List<CustomPacketPayload> tick(int n) {
        // Only RECEIVED is cleared here. ARRIVED keeps building across calls within a test.
        NetworkManager.RECEIVED.clear();
        for (int i = 0; i < n; i++) mc.tick();
        // Copied, so later ticks do not change the returned list.
        return new ArrayList<>(NetworkManager.RECEIVED);
    }

    ManasSkillInstance skill(String path) {
        return SkillAPI.getSkillsFrom(player).getSkill(ExampleHost.id(path)).orElseThrow();
    }

    IAbility abilities() {
        return TensuraStorages.getAbilityFrom(player);
    }

    IExistence existence() {
        return TensuraStorages.getExistenceFrom(player);
    }

    static List<CustomPacketPayload> none() {
        return Collections.emptyList();
    }

    static CustomPacketPayload activation(int slot, String path) {
        return new RequestSkillActivationPacket(slot, ExampleHost.id(path), 0);
    }

    static CustomPacketPayload release(int slot, String path) {
        return new RequestSkillReleasePacket(slot, 0, ExampleHost.id(path));
    }

    /**
     * Takes the preset number as it goes over the wire, one higher than the index PacketHelper is
     * given.
     */
    static CustomPacketPayload presetChange(int oneBasedPreset) {
        return RequestAbilityModeChangePacket.changePresetPacket(oneBasedPreset, false);
    }

    static CustomPacketPayload swap(int slot, int preset, String path) {
        // A null path gives a null id.
        return RequestAbilityModeChangePacket.changeAbilityPacket(slot, preset, path == null ? null : ExampleHost.id(path), 0);
    }
}
