package com.quaderia.tensuratrainer;

/** The same as FabricTrainerClientTest, with the mod loaded through NeoForge and its real bus. */
class NeoForgeTrainerClientTest extends FabricTrainerClientTest {
    /**
     * Only the loader name changes, and every inherited test runs again through it.
     */
    @Override
    String loader() {
        return "neoforge";
    }
}
