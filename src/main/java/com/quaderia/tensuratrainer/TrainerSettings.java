package com.quaderia.tensuratrainer;

/**
 * Global mutable state held in statics. The 2D arrays are indexed [preset 0-8][slot 0-5].
 */
public class TrainerSettings {
    // Per-preset slot state: 9 presets x 6 slots
    public static boolean modEnabled = true;
    public static boolean[][] autoTrain = new boolean[9][6];
    public static int[][] slotMode = new int[9][6];
    public static int[][] holdDuration = new int[9][6]; // -1=Auto, else ticks
    public static String[][] status = new String[9][6];
    public static int[][] tickCounter = new int[9][6];
    public static boolean[][] isHolding = new boolean[9][6];

    public static int stopThreshold = 15;
    public static int resumeThreshold = 85;
    public static int tapDelayTicks = 3;
    public static boolean energyLimitEnabled = false;
    // Allows training skills that are already fully mastered
    public static boolean trainMasteredSkills = false;
    // Hold-Release safety buffer: extra ticks added to H-REL casts
    public static int hrelSafetyBuffer = 3;
    // Summon dismiss: ticks before crouch-dismissing
    public static int summonDismissDelay = 2;
    // Auto-Learn Queue toggle
    public static boolean autoLearnQueueEnabled = false;
    // Mass Learning toggle
    public static boolean massLearningEnabled = false;
    // originalSkills[presetIdx][slotIdx] = original skill of the slot
    public static String[][] originalSkills = new String[9][6];

    public static int autoLearnPreset = 0;
    public static int autoLearnSlots = 1; // Number of preset slots dedicated to the queue
    /**
     * One flag per slot index, 0-5.
     */
    public static boolean[] autoLearnSlotEnabled = {true, false, false, false, false, false};
    public static java.util.List<String> autoLearnQueue = new java.util.ArrayList<>();
    public static java.util.List<String> autoLearnActiveQueue = new java.util.ArrayList<>();
    // Time estimation per slot
    public static int[][] estimatedSecondsLeft = new int[9][6];
    // Last known equipped skill name per slot
    public static String[][] lastEquippedSkill = new String[9][6];
    // Slots compatibility mod presence
    public static boolean isSlotsModLoaded = false;

    static {
        // Java zero-fills the arrays, so this gives the non-zero defaults. originalSkills is not
        // filled and stays null until set.
        for (int p = 0; p < 9; p++) {
            java.util.Arrays.fill(holdDuration[p], -1);
            java.util.Arrays.fill(status[p], "Idle");
            java.util.Arrays.fill(estimatedSecondsLeft[p], -1);
            java.util.Arrays.fill(lastEquippedSkill[p], "");
        }
    }

    static {
        try {
            // Only probes whether the class is present. Class.forName also runs that class's
            // static initialisers if it loads. This block runs after the defaults block because
            // static blocks run in textual order.
            Class.forName("com.casperix.tensuraslots.TensuraSlots");
            isSlotsModLoaded = true;
        } catch (ClassNotFoundException e) {
            isSlotsModLoaded = false;
        }
    }
}
