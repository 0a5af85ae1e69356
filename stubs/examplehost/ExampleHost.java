// Example host (not the real game or its loaders): plays the game's part for Tensura Trainer. It
// loads the mod as Fabric or NeoForge would, builds a world with one player and a fixed Tensura
// character, then takes commands from standard input until it ends:
//   key K | key I | key ESC    press a key
//   click X Y                  click the open screen
//   scroll X Y AMOUNT          turn the mouse wheel over the open screen
//   tick N                     run N client ticks
//   draw X Y                   print what the open screen draws with the mouse at X Y
//   quit
// Chat lines, packets that reach the server and screens opening and closing print as they happen.
package examplehost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.architectury.impl.NetworkAggregator;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillActivationPacket;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillReleasePacket;
import io.github.manasmods.manascore.skill.impl.network.c2s.RequestSkillTogglePacket;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class ExampleHost {
    /** Starts the game and loads the mod as the named loader does: "fabric" or "neoforge". */
    public static Minecraft load(String loader) throws Exception {
        // ManasCore and Tensura register their client-to-server packets at start-up.
        NetworkAggregator.registerC2S(RequestSkillActivationPacket.TYPE.id(), RequestSkillActivationPacket.STREAM_CODEC);
        NetworkAggregator.registerC2S(RequestSkillReleasePacket.TYPE.id(), RequestSkillReleasePacket.STREAM_CODEC);
        NetworkAggregator.registerC2S(RequestSkillTogglePacket.TYPE.id(), RequestSkillTogglePacket.STREAM_CODEC);
        NetworkAggregator.registerC2S(RequestAbilityModeChangePacket.TYPE.id(), RequestAbilityModeChangePacket.STREAM_CODEC);

        Minecraft mc = new Minecraft();
        ClassLoader classes = ExampleHost.class.getClassLoader();
        if (loader.equals("fabric")) {
            // Fabric: every client entrypoint named in fabric.mod.json, then its end-of-tick event.
            try (Reader json = new InputStreamReader(classes.getResourceAsStream("fabric.mod.json"))) {
                for (JsonElement entry : JsonParser.parseReader(json).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
                }
            }
            mc.endTickHooks.add(() -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc));
        } else if (loader.equals("neoforge")) {
            // NeoForge: the @Mod class of the modId in neoforge.mods.toml, built with its mod bus,
            // then the key mappings on that bus and a client tick event on the game bus each tick.
            URL toml = classes.getResource("META-INF/neoforge.mods.toml");
            Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(Path.of(toml.toURI())));
            if (!modId.find()) throw new IllegalStateException("no modId in neoforge.mods.toml");
            IEventBus modBus = BusBuilder.builder().build();
            // Only a constructor that takes the mod bus alone is found here; NeoForge also accepts
            // constructors that take the mod container or the dist.
            findModClass(Path.of(toml.toURI()).getParent().getParent(), modId.group(1), classes)
                .getConstructor(IEventBus.class).newInstance(modBus);
            modBus.post(new RegisterKeyMappingsEvent(mc.options));
            mc.endTickHooks.add(() -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));
        } else {
            throw new IllegalArgumentException("loader must be fabric or neoforge, not " + loader);
        }
        return mc;
    }

    private static Class<?> findModClass(Path root, String modId, ClassLoader classes) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Iterator<Path> it = files.filter(f -> f.toString().endsWith(".class")).iterator(); it.hasNext(); ) {
                String name = root.relativize(it.next()).toString().replace('/', '.').replaceAll("\\.class$", "");
                Mod mod = Class.forName(name, false, classes).getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) return Class.forName(name, true, classes);
            }
        }
        throw new IllegalStateException("no @Mod(\"" + modId + "\") class");
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }

    /**
     * Joins a new flat world with one player whose character holds, in preset 1, a plain active
     * skill, a toggle skill and a Magic with a casting time; in preset 2 magic_bullet and a summon
     * skill; and two locked skills that no preset holds. Magicules 800/1000, aura 300/400.
     */
    public static LocalPlayer joinWorld(Minecraft mc) {
        ClientLevel level = new ClientLevel(64);
        LocalPlayer player = new LocalPlayer();
        player.setPos(0.5, 64, 0.5);
        level.entities.add(player);

        IAbility abilities = TensuraStorages.getAbilityFrom(player);
        List<ManasSkill> equipped = List.of(new ManasSkill(id("power_strike")), new ManasSkill(id("body_armor")),
            new Magic(id("fire_lance"), 20), new ManasSkill(id("magic_bullet")), new ManasSkill(id("summon_spirit")));
        for (int i = 0; i < equipped.size(); i++) {
            ManasSkillInstance instance = new ManasSkillInstance(equipped.get(i), 10 * i);
            instance.toggleable = i == 1;
            SkillAPI.getSkillsFrom(player).learnSkill(instance);
            abilities.setAbilitySlot(i / 3, i % 3, equipped.get(i), 0);
        }
        SkillAPI.getSkillsFrom(player).learnSkill(new ManasSkillInstance(new ManasSkill(id("thought_link")), -5));
        SkillAPI.getSkillsFrom(player).learnSkill(new ManasSkillInstance(new ManasSkill(id("stone_gaze")), -3));

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.magicule = 800;
        existence.maxMagicule = 1000;
        existence.aura = 300;
        existence.maxAura = 400;
        mc.joinWorld(level, player);
        return player;
    }

    public static void main(String[] args) throws Exception {
        Minecraft mc = load(args.length > 0 ? args[0] : "fabric");
        joinWorld(mc);
        System.out.println("[host] world joined with the " + (args.length > 0 ? args[0] : "fabric") + " loader");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+");
            if (word[0].isEmpty() || word[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            if (word[0].equals("quit")) return;
            if (word[0].equals("key")) {
                mc.pressKey(word[1].equalsIgnoreCase("esc") ? GLFW.GLFW_KEY_ESCAPE : Character.toUpperCase(word[1].charAt(0)));
            } else if (word[0].equals("tick")) {
                for (int n = Integer.parseInt(word[1]); n > 0; n--) mc.tick();
            } else if (mc.screen == null) {
                System.out.println("[host] no screen is open");
            } else if (word[0].equals("click")) {
                mc.screen.mouseClicked(Double.parseDouble(word[1]), Double.parseDouble(word[2]), 0);
            } else if (word[0].equals("scroll")) {
                mc.screen.mouseScrolled(Double.parseDouble(word[1]), Double.parseDouble(word[2]), 0, Double.parseDouble(word[3]));
            } else if (word[0].equals("draw")) {
                GuiGraphics graphics = new GuiGraphics();
                mc.screen.render(graphics, Integer.parseInt(word[1]), Integer.parseInt(word[2]), 0);
                for (GuiGraphics.Text text : graphics.texts) {
                    System.out.printf("  %3d,%3d  %s%n", text.x(), text.y(), text.text().replaceAll("\u00A7.", ""));
                }
            } else {
                System.out.println("[host] unknown command");
            }
        }
    }
}
