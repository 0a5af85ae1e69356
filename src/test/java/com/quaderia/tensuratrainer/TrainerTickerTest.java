/*
 * Runs TrainerTicker one tick at a time through the base class's tick helper. Each test sets the
 * TrainerSettings it needs, such as an autoTrain cell, a slot mode, the energy limiter or the
 * learning-queue flags, and sometimes changes a skill's state between calls. It then checks the
 * exact activation, release, preset-change and swap packets sent over a given number of ticks, so
 * each timing rule appears as a tick count. Some tests also read the status text, the time
 * estimates, the chat, the player's look, the sneak key or the active preset.
 */
package com.quaderia.tensuratrainer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import examplehost.ExampleHost;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Each training job of TrainerTicker, ticked as the Fabric entry ticks it. */
class TrainerTickerTest extends TrainerTestBase {
    @Test
    void tapActivatesReleasesAfterTheTapDelayAndWaitsOutACooldown() {
        TrainerSettings.autoTrain[0][0] = true;
        assertEquals(List.of(activation(0, "power_strike")), tick(1));
        assertEquals(none(), tick(2));
        // A tap is released three ticks after its activation. The next activation goes out in the
        // same tick as that release.
        assertEquals(List.of(release(0, "power_strike"), activation(0, "power_strike")), tick(1));

        skill("power_strike").cooldowns.put(0, 100);
        // Once a cooldown is set, the pending release is still sent, but no new activation
        // follows.
        assertEquals(List.of(release(0, "power_strike")), tick(3));
        assertEquals("On Cooldown", TrainerSettings.status[0][0]);
    }

    @Test
    void holdActivatesOnceWaitsTenTicksAndHoldsWhileToggledOn() {
        TrainerSettings.autoTrain[0][1] = true;
        assertEquals(List.of(activation(1, "body_armor")), tick(1));
        assertEquals(none(), tick(10));
        // The skill is not toggled on, so after ten quiet ticks the hold sends its activation
        // again.
        assertEquals(List.of(activation(1, "body_armor")), tick(1));

        skill("body_armor").toggled = true;
        assertEquals(none(), tick(1));
        // 75% is the lower of the two energy ratios: magicules 800/1000 is 80%, aura 300/400 is
        // 75%.
        assertEquals("Holding (Energy: 75%)", TrainerSettings.status[0][1]);
    }

    @Test
    void hRelHoldsForTheCastingTimeOrItsOwnDurationThenPausesBeforeTheNextCast() {
        TrainerSettings.autoTrain[0][2] = true;
        assertEquals(List.of(activation(2, "fire_lance")), tick(1));
        // The activation tick counts as the first of the 20 + 3 hold ticks.
        assertEquals(none(), tick(21));
        // After the activation tick plus 21 more, 22 of the 23 hold ticks have passed.
        assertEquals("Casting (22/23)", TrainerSettings.status[0][2]);
        assertEquals(List.of(release(2, "fire_lance")), tick(1));
        assertEquals(none(), tick(2));
        // Two quiet ticks follow the release. The third tick sends a second release together with
        // the next cast.
        assertEquals(List.of(release(2, "fire_lance"), activation(2, "fire_lance")), tick(1));

        TrainerSettings.holdDuration[0][2] = 10;
        assertEquals(none(), tick(8));
        // With holdDuration 10 the hold lasts the activation tick, eight quiet ticks and the tick
        // that releases.
        assertEquals(List.of(release(2, "fire_lance")), tick(1));
    }

    @Test
    void magicBulletReleasesAtPowerScaleTwentyAndRetriesWhenNoBulletAppears() {
        abilities().activePreset = 1;
        TrainerSettings.autoTrain[1][0] = true;
        assertEquals(List.of(activation(0, "magic_bullet")), tick(1));
        skill("magic_bullet").getOrCreateTag().putInt("BulletID", 7);
        skill("magic_bullet").getOrCreateTag().putInt("PowerScale", 15);
        assertEquals(none(), tick(1));
        // 1.5 is the PowerScale of 15 divided by ten. At 20 the charge is released.
        assertEquals("Charging (1.5)", TrainerSettings.status[1][0]);
        skill("magic_bullet").getOrCreateTag().putInt("PowerScale", 20);
        assertEquals(List.of(release(0, "magic_bullet")), tick(1));
        // A BulletID of 0 stands for no bullet in the world after the release.
        skill("magic_bullet").getOrCreateTag().putInt("BulletID", 0);

        assertEquals(List.of(release(0, "magic_bullet"), activation(0, "magic_bullet")), tick(3));
        assertEquals(none(), tick(40));
        // Forty quiet ticks after the retry's activation pass before the status reads as a
        // timeout. The next tick casts again.
        assertEquals("Timeout Retry", TrainerSettings.status[1][0]);
        assertEquals(List.of(activation(0, "magic_bullet")), tick(1));
    }

    @Test
    void summonIsCastHeldReleasedThenLockedOnCrouchedAtAndDismissed() {
        abilities().activePreset = 1;
        TrainerSettings.autoTrain[1][1] = true;
        player.setYRot(45);
        // These angles are kept so the test can check that they come back after the dismissal.
        player.setXRot(10);
        assertEquals(List.of(activation(1, "summon_spirit")), tick(1));

        Entity summon = new Entity(new EntityType("entity.tensura.summoned_spirit"));
        // The player stands at 0.5, 64, 0.5, so the summon is 3 blocks along +x on the same ground
        // level.
        summon.setPos(3.5, 64, 0.5);
        mc.level.entities.add(summon);
        assertEquals(none(), tick(42));
        assertEquals(List.of(release(1, "summon_spirit")), tick(1));

        // Nothing pending: the camera turns to the ground under the summon and sneak is held.
        assertEquals(none(), tick(1));
        // In Minecraft's convention a yaw of -90 faces +x.
        assertEquals(-90, player.getYRot(), 0.01);
        // The pitch looks down from eye height 1.62 to the ground 3 blocks away.
        assertEquals(Math.toDegrees(Math.atan2(1.62, 3)), player.getXRot(), 0.01);
        assertTrue(mc.options.keyShift.isDown());
        // With sneak held, the skill is activated again, which dismisses the summon.
        assertEquals(List.of(activation(1, "summon_spirit")), tick(1));
        assertEquals("Dismissing Summon...", TrainerSettings.status[1][1]);

        assertEquals(none(), tick(1));
        assertEquals(45, player.getYRot());
        assertEquals(10, player.getXRot());
        assertFalse(mc.options.keyShift.isDown());
    }

    @Test
    void aLockedSkillIsTappedOnceEveryTwoHundredTicksWhateverItsMode() {
        // thought_link is still locked and takes preset 0's slot 1 in place of body_armor.
        abilities().setAbilitySlot(0, 1, skill("thought_link").getSkill(), 0);
        TrainerSettings.autoTrain[0][1] = true;
        assertEquals(none(), tick(1));
        TrainerSettings.slotMode[0][1] = 1;
        // The first tick plus 198 more, then the activation on the 200th.
        assertEquals(none(), tick(198));
        assertEquals(List.of(activation(1, "thought_link")), tick(1));
        // The release comes three ticks later, as for a tap, even though slotMode is now 1.
        assertEquals(List.of(release(1, "thought_link")), tick(3));
        assertEquals(none(), tick(196));
        // 3 + 196 + 1 gives another 200 ticks between activations.
        assertEquals(List.of(activation(1, "thought_link")), tick(1));
    }

    @Test
    void theEnergyLimiterPausesAtStopAndResumesOnlyAtResume() {
        TrainerSettings.autoTrain[0][0] = true;
        TrainerSettings.energyLimitEnabled = true;
        skill("power_strike").toggled = true;
        // Magicules are at 100/1000, which is 10% and below the aura's 75%, so the limiter stops
        // and releases.
        existence().magicule = 100;
        assertEquals(List.of(release(0, "power_strike")), tick(1));
        assertEquals("Regen (10%)", TrainerSettings.status[0][0]);

        existence().magicule = 800;
        // The lower ratio is now 75%. That is not enough to resume, so the skill stays released.
        assertEquals(List.of(release(0, "power_strike")), tick(1));
        assertEquals("Regen (75%)", TrainerSettings.status[0][0]);

        existence().magicule = 900;
        existence().aura = 400;
        // With 90% and 100% the lower ratio is 90%, which is high enough to resume.
        assertEquals(List.of(activation(0, "power_strike")), tick(1));
    }

    @Test
    void aMasteredSkillStopsAndTheTimeLeftIsEstimated() {
        TrainerSettings.autoTrain[0][0] = true;
        skill("power_strike").mastery = 100;
        skill("power_strike").toggled = true;
        // At mastery 100 the skill is released and not cast again.
        assertEquals(List.of(release(0, "power_strike")), tick(1));
        assertEquals("Fully Mastered!", TrainerSettings.status[0][0]);
        TrainerSettings.trainMasteredSkills = true;
        assertEquals(List.of(activation(0, "power_strike")), tick(1));

        // Rises of 2 mastery 10 ticks apart: 86 left is 43 casts of 10 ticks, 21 seconds.
        skill("power_strike").mastery = 10;
        tick(1);
        skill("power_strike").mastery = 12;
        tick(10);
        skill("power_strike").mastery = 14;
        tick(1);
        // 43 casts of 10 ticks make 430 ticks, which is 21.5 seconds at 20 ticks a second,
        // reported as 21.
        assertEquals(21, TrainerSettings.estimatedSecondsLeft[0][0]);

        // A locked skill with no rise yet: 10 seconds a point.
        abilities().setAbilitySlot(0, 1, skill("thought_link").getSkill(), 0);
        TrainerSettings.autoTrain[0][1] = true;
        tick(1);
        // thought_link was learned with -5, which gives five points at 10 seconds each.
        assertEquals(50, TrainerSettings.estimatedSecondsLeft[0][1]);
    }

    @Test
    void theQueueFillsTheTargetSlotsInOrderThenTurnsOffAndRestoresThePreset() {
        // mind_read is learned with -2 and sits in no preset.
        SkillAPI.getSkillsFrom(player).learnSkill(new ManasSkillInstance(new ManasSkill(ExampleHost.id("mind_read")), -2));
        TrainerSettings.autoLearnQueue.addAll(List.of("tensura:thought_link", "tensura:stone_gaze", "tensura:mind_read"));
        TrainerSettings.autoLearnActiveQueue.addAll(List.of("tensura:stone_gaze", "tensura:mind_read"));
        TrainerSettings.autoLearnPreset = 1;
        TrainerSettings.autoLearnSlotEnabled[1] = true;
        TrainerSettings.autoLearnQueueEnabled = true;
        // presetChange takes the preset index plus one. The queue switches to index 1, fills slots
        // 0 and 1 in queue order, then returns to index 0. thought_link is skipped because it is
        // not in the active queue.
        assertEquals(List.of(presetChange(2), swap(0, 1, "stone_gaze"), swap(1, 1, "mind_read"), presetChange(1)), tick(1));
        assertTrue(TrainerSettings.autoTrain[1][0] && TrainerSettings.autoTrain[1][1]);

        skill("stone_gaze").mastery = 0;
        skill("mind_read").mastery = 0;
        // Both targets reach mastery 0, so the queue completes and turns itself off in this tick.
        assertEquals(none(), tick(1));
        assertEquals(List.of("\u00A7a[Tensura Trainer] Auto-learning queue completed!"), player.chat);
        assertFalse(TrainerSettings.autoLearnQueueEnabled);
        // The next tick swaps the original skills back through the same switch to preset index 1
        // and back.
        assertEquals(List.of(presetChange(2), swap(0, 1, "magic_bullet"), swap(1, 1, "summon_spirit"), presetChange(1)), tick(1));
    }

    @Test
    void theQueueReleasesAPendingLearningTapBeforeItsSkillLeavesTheSlot() {
        TrainerSettings.autoLearnQueue.addAll(List.of("tensura:thought_link", "tensura:stone_gaze"));
        TrainerSettings.autoLearnActiveQueue.addAll(TrainerSettings.autoLearnQueue);
        TrainerSettings.autoLearnQueueEnabled = true;
        // thought_link replaces power_strike in preset 0's slot 0 and is then tapped on the locked
        // 200-tick rhythm.
        assertEquals(List.of(swap(0, 0, "thought_link")), tick(1));
        assertEquals(List.of(activation(0, "thought_link")), tick(199));
        // Learned by that tap: swapped for the next skill.
        skill("thought_link").mastery = 0;
        // The release is sent before the swap, so the tap pending on thought_link ends while it
        // still holds the slot.
        assertEquals(List.of(release(0, "thought_link"), swap(0, 0, "stone_gaze")), tick(1));

        // The queue turned off: the original skill comes back.
        assertEquals(List.of(activation(0, "stone_gaze")), tick(199));
        TrainerSettings.autoLearnQueueEnabled = false;
        // Over four ticks the pending tap is released first, and only then is power_strike put
        // back.
        assertEquals(List.of(release(0, "stone_gaze"), swap(0, 0, "power_strike")), tick(4));

        // The queue completes.
        TrainerSettings.autoLearnQueueEnabled = true;
        assertEquals(List.of(swap(0, 0, "stone_gaze")), tick(1));
        assertEquals(List.of(activation(0, "stone_gaze")), tick(199));
        skill("stone_gaze").mastery = 0;
        assertEquals(List.of(release(0, "stone_gaze")), tick(1));
        // After the last learned skill's release, the next tick restores the original skill.
        assertEquals(List.of(swap(0, 0, "power_strike")), tick(1));
    }

    @Test
    void massLearningSpreadsTheQueueOverAllPresetsWithoutRepeatsAndSaysItsOwnLine() {
        List<String> locked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String path = "lesson_" + i;
            // Each lesson is learned with -1 and starts outside every preset.
            SkillAPI.getSkillsFrom(player).learnSkill(new ManasSkillInstance(new ManasSkill(ExampleHost.id(path)), -1));
            locked.add("tensura:" + path);
        }
        TrainerSettings.autoLearnQueue.addAll(locked);
        TrainerSettings.autoLearnActiveQueue.addAll(locked);
        TrainerSettings.autoLearnSlotEnabled[1] = TrainerSettings.autoLearnSlotEnabled[2] = true;
        TrainerSettings.massLearningEnabled = true;
        TrainerSettings.autoLearnQueueEnabled = true;
        tick(1);

        Set<String> equipped = new HashSet<>();
        // All nine presets are scanned. equipped.add returns false if a lesson is found a second
        // time.
        for (int p = 0; p < 9; p++) {
            for (AbilitySlot slot : abilities().getPreset(p).getAbilities()) {
                if (slot.getSkill() != null && locked.contains(slot.getSkill().getRegistryName().toString())) {
                    assertTrue(equipped.add(slot.getSkill().getRegistryName().toString()));
                }
            }
        }
        assertEquals(Set.copyOf(locked), equipped);
        // This check fixes which lesson the spread places first in preset index 1.
        assertEquals("lesson_3", abilities().getPreset(1).getAbilities().get(0).getSkill().getRegistryName().getPath());

        for (int i = 0; i < 5; i++) skill("lesson_" + i).mastery = 0;
        tick(1);
        assertEquals(List.of("\u00A7a[Tensura Trainer] Mass Learning completed! Restoring original presets..."), player.chat);
    }

    @Test
    void turningTheTrainerOffOrDyingReleasesEverythingAndRestoresLookSneakAndPreset() {
        // Six slots: positions 4 and 5 are preset 2's magic_bullet and summon_spirit.
        TrainerSettings.isSlotsModLoaded = true;
        TrainerSettings.autoTrain[0][0] = true;
        TrainerSettings.autoTrain[0][1] = true;
        TrainerSettings.autoTrain[0][2] = true;
        TrainerSettings.autoTrain[1][0] = true;
        TrainerSettings.autoTrain[1][1] = true;
        Entity summon = new Entity(new EntityType("entity.tensura.summoned_spirit"));
        // The summon is 5 blocks along +z from the player, so the lock-on turns the yaw to 0.
        summon.setPos(0.5, 64, 5.5);
        mc.level.entities.add(summon);
        player.setYRot(45);
        tick(1);
        assertEquals(0, player.getYRot());
        assertTrue(mc.options.keyShift.isDown());

        mc.pressKey(GLFW.GLFW_KEY_I);
        // power_strike's tap is still waiting for its release.
        assertEquals(List.of(release(0, "power_strike"), release(1, "body_armor"), release(2, "fire_lance"), presetChange(2),
            release(0, "magic_bullet"), presetChange(1)), tick(1));
        // The summon slot has stopped training, so its status reads Disabled.
        assertEquals("Disabled", TrainerSettings.status[1][1]);
        assertEquals(45, player.getYRot());
        assertFalse(mc.options.keyShift.isDown());
        // After the shutdown nothing more is sent.
        assertEquals(none(), tick(1));

        // The trainer is turned back on before the death check.
        mc.pressKey(GLFW.GLFW_KEY_I);
        tick(1);
        player.alive = false;
        tick(1);
        assertFalse(TrainerSettings.modEnabled);
        // Death turns the trainer off and announces it as the last chat line.
        assertEquals("\u00A7c[Tensura Trainer] Auto-disabled due to death", player.chat.get(player.chat.size() - 1));
    }

    @Test
    void withTheSlotsModPositionsFourToSixTrainTheNextPresetsFirstSlots() {
        TrainerSettings.isSlotsModLoaded = true;
        abilities().activePreset = 8;
        // Preset 8 is given its own skills, so the tapped power_strike is shown to come from
        // preset index 0.
        abilities().setAbilitySlot(8, 0, skill("fire_lance").getSkill(), 0);
        abilities().setAbilitySlot(8, 1, skill("body_armor").getSkill(), 0);
        abilities().setAbilitySlot(8, 2, skill("magic_bullet").getSkill(), 0);
        TrainerSettings.autoTrain[0][0] = true;
        // With preset 8 active, the trainer switches to index 0 to tap power_strike, then restores
        // index 8 as presetChange(9).
        assertEquals(List.of(presetChange(1), activation(0, "power_strike"), presetChange(9)), tick(1));
        assertEquals("Tapping...", TrainerSettings.status[0][0]);
    }

    @Test
    void theOptimalModeFollowsTheSkillsKind() {
        assertEquals(2, TrainerTicker.getOptimalModeFor(skill("magic_bullet"), player, 0));
        assertEquals(2, TrainerTicker.getOptimalModeFor(skill("summon_spirit"), player, 0));
        // body_armor is the only toggleable skill, and it gets mode 1.
        assertEquals(1, TrainerTicker.getOptimalModeFor(skill("body_armor"), player, 0));
        // fire_lance is a Magic with a casting time of 20, and it gets mode 2.
        assertEquals(2, TrainerTicker.getOptimalModeFor(skill("fire_lance"), player, 0));
        // A Magic with a casting time of 0 gets mode 0, like a plain skill.
        assertEquals(0, TrainerTicker.getOptimalModeFor(new ManasSkillInstance(new Magic(ExampleHost.id("spark"), 0), 0), player, 0));
        assertEquals(0, TrainerTicker.getOptimalModeFor(skill("power_strike"), player, 0));
    }
}
