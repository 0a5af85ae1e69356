/*
 * Drives TrainerScreen and TrainerHelpScreen only through what they draw. Each lookup renders into
 * a fresh GuiGraphics, finds a drawn label and clicks one pixel inside it, so a test fails if a
 * control is drawn in one place but answers clicks in another. Rows are read back by joining the
 * texts drawn on the label's line to its right. Every test starts with stone_gaze queued before
 * the screen opens.
 */
package com.quaderia.tensuratrainer;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Text;

/** The screens opened as the game opens them, clicked where they draw their controls. */
class TrainerScreenTest extends TrainerTestBase {
    @BeforeEach
    void openScreen() {
        // Queued before setScreen, so init finds it there and leaves it out of the active set.
        TrainerSettings.autoLearnQueue.add("tensura:stone_gaze");
        mc.setScreen(new TrainerScreen());
    }

    List<Text> drawn() {
        GuiGraphics graphics = new GuiGraphics();
        // Renders a new pass on every call, so each lookup sees the state left by earlier clicks.
        mc.screen.render(graphics, 0, 0, 0);
        return graphics.texts;
    }

    Text label(String text) {
        return drawn().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    void click(String text) {
        // One pixel inside the text's origin, which lies inside the control the text was drawn in.
        mc.screen.mouseClicked(label(text).x() + 1, label(text).y() + 1, 0);
    }

    /** Clicks the control on the row of label: the nearest to its right, else to its left. */
    void clickOnRow(String row, String control, int times) {
        for (int i = 0; i < times; i++) {
            Text label = label(row);
            // The ranking makes any control to the right beat one to the left by at least 1000, so
            // the label's own control wins over neighbours on its left.
            Text hit = drawn().stream().filter(t -> t.y() == label.y() && t.text().equals(control))
                .min(Comparator.comparingInt(t -> t.x() > label.x() ? t.x() - label.x() : 1000 + label.x() - t.x()))
                .orElseThrow(() -> new AssertionError(control + " on " + row));
            mc.screen.mouseClicked(hit.x() + 1, hit.y() + 1, 0);
        }
    }

    /** What the row of label shows to its right. */
    String row(String row) {
        Text label = label(row);
        // Texts come in draw order, so the string reads as the row looks from left to right.
        return drawn().stream().filter(t -> t.y() == label.y() && t.x() > label.x()).map(Text::text).collect(Collectors.joining(" "));
    }

    @Test
    void aSlotRowShowsItsStateAndSetsAutoTrainModeAndHoldDuration() {
        TrainerSettings.estimatedSecondsLeft[0][0] = 125;
        // Trace: OFF becomes ON, Tap becomes Hold (mode 1), and "+" takes hold from Auto to 10.
        clickOnRow("power_strike", "OFF", 1);
        clickOnRow("power_strike", "Tap", 1);
        clickOnRow("power_strike", "+", 1);
        assertEquals("Idle 2:05 ON Hold - 10t +", row("power_strike"));
        assertTrue(TrainerSettings.autoTrain[0][0]);
        assertEquals(1, TrainerSettings.slotMode[0][0]);

        clickOnRow("power_strike", "Hold", 1);
        clickOnRow("power_strike", "H-REL", 1);
        // Two "-" from 10 give Auto and then Auto again; of the 21 "+" that follow, the twentieth
        // reaches 200 and the last stays capped.
        clickOnRow("power_strike", "-", 2);
        assertEquals("Idle 2:05 ON Tap - Auto +", row("power_strike"));
        assertEquals(-1, TrainerSettings.holdDuration[0][0]);
        clickOnRow("power_strike", "+", 21);
        assertEquals(200, TrainerSettings.holdDuration[0][0]);

        // With the slots mod, rows 4 to 6 are the next preset's first slots.
        assertThrows(AssertionError.class, () -> label("4"));
        // Row 4 is preset 1 slot 0, since preset 0 is active.
        TrainerSettings.isSlotsModLoaded = true;
        assertEquals("magic_bullet Disabled OFF Tap - Auto +", row("4"));
    }

    @Test
    void settingsStepWithinTheirBounds() {
        click("Settings");
        clickOnRow("Energy Limiter", "OFF", 1);
        clickOnRow("Train Mastered", "OFF", 1);
        clickOnRow("STOP AT", "-", 1);
        assertEquals("- 10% +", row("STOP AT"));
        // Trace from the base defaults: STOP AT goes 15 to 10, then 5, 0, 0; RESUME AT goes 85 to
        // 100 with one click spare; Tap Delay 3 stops at its floor of 1; H-Rel Buffer 3 stops at
        // 0; Dismiss Delay 2 becomes 3.
        clickOnRow("STOP AT", "-", 3);
        clickOnRow("RESUME AT", "+", 4);
        clickOnRow("Tap Delay", "-", 3);
        clickOnRow("H-Rel Buffer", "-", 4);
        clickOnRow("Dismiss Delay", "+", 1);

        assertEquals("- 0% +", row("STOP AT"));
        assertEquals("- 100% +", row("RESUME AT"));
        assertEquals("- 1t +", row("Tap Delay"));
        assertEquals("- 0t +", row("H-Rel Buffer"));
        assertEquals("- 3t +", row("Dismiss Delay"));
        assertTrue(TrainerSettings.energyLimitEnabled && TrainerSettings.trainMasteredSkills);
        assertEquals(List.of(0, 100, 1, 0, 3), List.of(TrainerSettings.stopThreshold, TrainerSettings.resumeThreshold,
            TrainerSettings.tapDelayTicks, TrainerSettings.hrelSafetyBuffer, TrainerSettings.summonDismissDelay));
    }

    @Test
    void theQueueTakesTheLockedSkillsAndItsEntriesAreCheckedMovedAndScrolled() {
        click("Auto Queue");
        // stone_gaze was queued already (inactive); thought_link joins, active.
        assertEquals(List.of("tensura:stone_gaze", "tensura:thought_link"), TrainerSettings.autoLearnQueue);
        assertEquals(List.of("tensura:thought_link"), TrainerSettings.autoLearnActiveQueue);

        // Activates stone_gaze, so once the queue is switched on, the next tick swaps it into
        // preset 0 slot 0.
        clickOnRow("1. tensura:stone_gaze", "[ ]", 1);
        // With the defaults, Queue Slots shows 1 and the queue fills one position of the two.
        assertEquals("1", row("Queue Slots"));
        clickOnRow("Auto-Learn Queue", "OFF", 1);
        assertEquals(List.of(swap(0, 0, "stone_gaze")), tick(1));
        clickOnRow("2. tensura:thought_link", "[x]", 1);
        assertEquals(List.of("tensura:stone_gaze"), TrainerSettings.autoLearnActiveQueue);
        // Moving thought_link up makes it entry 1, with its box unticked after the previous click.
        clickOnRow("2. tensura:thought_link", "^", 1);
        assertEquals("[ ] 1. tensura:thought_link ^ v", drawn().stream()
            .filter(t -> t.y() == label("1. tensura:thought_link").y()).map(Text::text).collect(Collectors.joining(" ")));

        // Queue Slots goes from 1 to 2, then the button now labelled 2 takes it to 3; nine "+" on
        // the preset stop at 8.
        clickOnRow("Queue Slots", "1", 1);
        clickOnRow("Queue Slots", "2", 1);
        assertEquals(3, TrainerSettings.autoLearnSlots);
        assertArrayEquals(new boolean[] {true, true, true, false, false, false}, TrainerSettings.autoLearnSlotEnabled);
        clickOnRow("Target Preset", "+", 9);
        assertEquals(8, TrainerSettings.autoLearnPreset);

        // Nine entries allow an offset of up to 2; two wheel-down steps reach it, so the first row
        // shown is entry 3, extra_0.
        for (int i = 0; i < 7; i++) TrainerSettings.autoLearnQueue.add("tensura:extra_" + i);
        mc.screen.mouseScrolled(200, 200, 0, -1);
        mc.screen.mouseScrolled(200, 200, 0, -1);
        assertEquals("3. tensura:extra_0", drawn().stream().filter(t -> t.text().contains(". ")).findFirst().orElseThrow().text());
    }

    @Test
    void helpShowsEachTabOpensTheLinksAndBackReturnsToTheTrainer() {
        // Kept so the test can check that Back returns this same instance rather than a new
        // screen.
        TrainerScreen trainer = (TrainerScreen) mc.screen;
        click("HELP");
        assertInstanceOf(TrainerHelpScreen.class, mc.screen);
        click("Hold Mode");
        label("\u00A76=== HOLD MODE CORE AUTOMATION ===");
        click("Discord");
        click("Support Me");
        // The platform records each opened address instead of launching anything.
        assertEquals(List.of(URI.create("https://chat.example/trainer"), URI.create("https://donate.example/trainer")),
            Util.getPlatform().opened);
        click("BACK");
        assertSame(trainer, mc.screen);
    }
}
