/*
 * Drives the disguise and skin features through the Console helper: each test starts a server in a
 * fresh folder, feeds it joins and commands as text lines, then checks the printed lines, the
 * saved evtarel/state.json and what DisguiseManager answers. Name lookups and MineSkin uploads
 * finish on another thread, so until() keeps running short waits until the expected line appears.
 * A local HttpServer and a MineSkinServer serve and process skin links. A small Target class plays
 * the wormhole target list so that WormholeCompat.filterTargets can be checked on the server
 * thread through Console.call.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import cursedflames.bountifulbaubles.wormhole.ContainerWormhole;
import cursedflames.bountifulbaubles.wormhole.IWormholeTarget;

import evtarel.compat.WormholeCompat;
import evtarel.disguise.DisguiseManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.jupiter.api.Test;

import standin.MineSkinServer;
import standin.ServerConsole;

/** /disguise, /skin (names, links through the MineSkin stand-in, clear), wormhole filtering. */
class DisguiseTest {
    /**
     * Two accounts for Console.withAccounts, each with fixed textures; a lookup of Notch yields
     * the value notch-skin, which the state file checks search for.
     */
    private static final String ACCOUNTS = "[{\"name\":\"Notch\",\"id\":\"069a79f444e94726a5befca90e38aaf5\","
            + "\"textures\":{\"value\":\"notch-skin\",\"signature\":\"s1\"}},"
            + "{\"name\":\"Bob\",\"id\":\"11111111222233334444555555555555\","
            + "\"textures\":{\"value\":\"bob-skin\",\"signature\":\"s2\"}}]";

    /**
     * Runs the command, then lets ticks pass until the line is printed (a lookup or upload runs on
     * its own thread, so the line may already come with the command's own output).
     */
    private static List<String> until(Console c, String command, String line) throws Exception {
        // The command's own output is kept first, so a line printed at once, such as for a name
        // already online, ends the loop before any wait runs.
        List<String> out = new ArrayList<>(c.run(command));
        // At most 100 rounds of "wait 2"; if the line never comes, the collected output is
        // returned anyway and the caller's assertion shows it.
        for (int i = 0; i < 100 && !out.contains(line); i++) {
            out.addAll(c.run("wait 2"));
        }
        return out;
    }

    private static EntityPlayerMP player(Console c, String name) {
        // The EntityPlayerMP passed to DisguiseManager and WormholeCompat below comes from here,
        // looked up by name on the server that c runs.
        return c.server().func_184103_al().func_152612_a(name);
    }

    @Test
    void disguiseAsAnOnlinePlayerChangesTheNameAndSurvivesARestart() throws Exception {
        try (Console c = new Console()) {
            // Dave, opped with the extra argument 2, is expected to get the [Disguise] broadcast
            // that also reaches the server log.
            c.run("join Alice", "op Alice", "join Bob", "join Dave", "op Dave 2");
            // Alice's chat after the disguise is checked as it arrives at Bob, under Bob's name.
            List<String> out = c.run("Alice: /disguise Bob", "Alice: hello");
            assertTrue(Console.has(out, "[Server] [Disguise] Alice is now disguised as Bob.",
                    "[Dave] [Disguise] Alice is now disguised as Bob.", "[Bob] <Bob> hello"), out.toString());
            // Order matters: Bob's client must get REMOVE_PLAYER for Alice before the ADD_PLAYER
            // entry that is built from the shown profile.
            assertTrue(out.indexOf("[Bob] >> PlayerListItem REMOVE_PLAYER Alice")
                    < out.indexOf("[Bob] >> PlayerListItem ADD_PLAYER Alice"), out.toString());
            // The disguise is written to evtarel/state.json, and restart reuses the same folder,
            // so Alice's next chat still comes out as Bob.
            assertTrue(c.read("evtarel/state.json").contains("\"name\": \"Bob\""));
            c.restart();
            out = c.run("join Alice", "Alice: hi");
            assertTrue(out.contains("[Server] <Bob> hi"), out.toString());
        }
    }

    @Test
    void disguiseLooksUpNamesThatAreNotOnline() throws Exception {
        try (Console c = Console.withAccounts(ACCOUNTS)) {
            c.run("join Alice", "op Alice");
            // /dis is the short form of /disguise; Notch is not online, so the name is looked up
            // among the accounts given to withAccounts.
            List<String> out = until(c, "Alice: /dis Notch", "[Alice] You are now disguised as Notch.");
            // The 'Looking up' notice is printed first, before the result that comes from the
            // other thread.
            assertEquals("[Alice] Looking up Notch...", out.get(0));
            assertTrue(out.contains("[Alice] You are now disguised as Notch."), out.toString());
            // The looked-up textures are stored, so notch-skin from ACCOUNTS appears in the state
            // file.
            assertTrue(c.read("evtarel/state.json").contains("notch-skin"));
            // A valid name with no account still disguises; Alice gets the default-skin note and
            // the server gets the usual broadcast.
            out = until(c, "Alice: /disguise Nobody_xx", "[Alice] You are now disguised as Nobody_xx. No skin was found for that name, so others see a default skin.");
            assertTrue(out.contains("[Server] [Disguise] Alice is now disguised as Nobody_xx."), out.toString());
        }
    }

    @Test
    void disguiseOthersEveryoneAndClear() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "join Carol");
            // With two arguments the first names whom to disguise and the second the disguise, so
            // Carol's chat comes out as Bob.
            List<String> out = c.run("Alice: /disguise Carol Bob", "Carol: hi");
            assertTrue(Console.has(out, "[Alice] Carol is now disguised as Bob. No skin was found for that name, so others see a default skin.",
                    "[Server] <Bob> hi"), out.toString());
            // The asterisk disguises every online player, counted here as 3: Alice, Bob and Carol.
            out = c.run("Alice: /disguise * Bob");
            assertTrue(out.contains("[Alice] Disguised all online players (3) as Bob."), out.toString());
            // Trace: clear with no name removes Alice's own disguise, clear Carol removes Carol's,
            // and clear * then finds only Bob still disguised, hence 1.
            out = c.run("Alice: /disguise clear", "Alice: /disguise clear Carol", "Alice: /disguise clear *", "Carol: back");
            assertTrue(Console.has(out, "[Alice] You are no longer disguised.", "[Alice] Carol is no longer disguised.",
                    "[Alice] Cleared disguises for all online players (1 were disguised).", "[Server] <Carol> back"),
                    out.toString());
            // hasAny reads DisguiseManager's shared state, which must be empty once all three are
            // cleared.
            assertFalse(DisguiseManager.hasAny());
        }
    }

    @Test
    void disguiseRefusesBadNamesOneselfAndAConsoleWithoutAPlayer() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice");
            // Three refusals in order: an invalid name, the sender's own name, and the console
            // with no target; assertEquals also proves nothing else was printed.
            List<String> out = c.run("Alice: /disguise bad-name!", "Alice: /disguise Alice", "/disguise Bob");
            assertEquals(Arrays.asList("[Alice] 'bad-name!' is not a valid player name.",
                    "[Alice] That is you. Use /disguise clear to remove a disguise.",
                    "[Server] Usage: Console must name the player: /disguise <player|*> <disguise>"), out);
        }
    }

    @Test
    void skinByNameAndClear() throws Exception {
        try (Console c = Console.withAccounts(ACCOUNTS)) {
            c.run("join Alice", "op Alice", "join Bob", "join Carol");
            // /skin with an online name changes only the textures, and Bob's client gets Alice's
            // tab-list entry added again.
            List<String> out = c.run("Alice: /skin Bob");
            assertTrue(Console.has(out, "[Server] [Disguise] Alice now has the skin of Bob.",
                    "[Bob] >> PlayerListItem ADD_PLAYER Alice"), out.toString());
            // Notch is offline, so the skin comes from the accounts lookup on another thread; the
            // message says the sender sees it only after relogging.
            until(c, "Alice: /skin Notch", "[Alice] You now have the skin of Notch. (Others see it now; you will see it yourself after relogging.)");
            assertTrue(c.read("evtarel/state.json").contains("notch-skin"));
            // disguised as Bob with the skin of Notch: others are shown Bob's name with Notch's textures
            c.run("Alice: /disguise Bob");
            // Read through call so it runs on the server thread; only the first textures value is
            // compared.
            c.call(() -> {
                GameProfile shown = DisguiseManager.getClientProfile(player(c, "Alice"));
                assertEquals("Bob", shown.getName());
                assertEquals("notch-skin", shown.getProperties().get("textures").iterator().next().getValue());
            });
            // Trace: Carol takes Bob's skin, clear restores Alice, clear Carol restores Carol, and
            // clear * then finds 0 changed skins.
            out = c.run("Alice: /skin Carol Bob", "Alice: /skin clear", "Alice: /skin clear Carol", "Alice: /skin clear *");
            assertTrue(Console.has(out, "[Alice] Carol now has the skin of Bob.",
                    "[Alice] You have your own skin back. (You will see it yourself after relogging.)",
                    "[Alice] Carol has their own skin back.",
                    "[Alice] Restored original skins for all online players (0 had changed skins)."), out.toString());
        }
    }

    @Test
    void skinLinksGoThroughMineSkin() throws Exception {
        // A blank 64x64 ARGB PNG, the size the MineSkin error names, served as /skin.png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, read back with getAddress to build the link.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            // Any other path answers 200 with plain text, so /note.txt downloads but is no image.
            byte[] body = exchange.getRequestURI().getPath().equals("/skin.png") ? png.toByteArray() : "text".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        // The MineSkin server also takes port 0 and reports its port for the endpoint written to
        // the config.
        MineSkinServer mineskin = new MineSkinServer(0);
        String link = "http://127.0.0.1:" + files.getAddress().getPort();
        // configFile is static and not tied to this Console's folder, so the finally block deletes
        // it after the test.
        File config = ServerConsole.configFile();
        try (Console c = new Console()) {
            // Without an API key a link is refused at once, with a hint to set the key and
            // restart.
            List<String> out = c.run("join Alice", "op Alice", "Alice: /skin " + link + "/skin.png slim");
            assertTrue(out.contains("[Alice] Skin links need a MineSkin API key: set skins.mineskinApiKey in config/evtarel.cfg and restart."),
                    out.toString());
            config.getParentFile().mkdirs();
            // A Forge-style config block with the key and an endpoint on the local MineSkin
            // server; the refusal above asks for a restart, so one follows.
            Files.write(config.toPath(), ("skins {\n S:mineskinApiKey=key\n S:mineskinEndpoint=http://127.0.0.1:"
                    + mineskin.port() + "/v2/generate\n}\n").getBytes("UTF-8"));
            c.restart();
            // Alice joins again because restart starts a new server.
            c.run("join Alice");
            // The text file goes to MineSkin, whose error is passed on to Alice, and nothing is
            // changed.
            out = until(c, "Alice: /skin " + link + "/note.txt", "[Alice] MineSkin could not make a skin from that link: Invalid image: expected a 64x64 PNG. "
                    + "The link must go straight to a 64x64 PNG skin image. Nothing was changed.");
            assertTrue(out.contains("[Alice] MineSkin could not make a skin from that link: Invalid image: expected a 64x64 PNG. "
                    + "The link must go straight to a 64x64 PNG skin image. Nothing was changed."), out.toString());
            // hasSkin takes the player's id; it must stay false after the failed upload.
            assertFalse(DisguiseManager.hasSkin(player(c, "Alice").func_110124_au()));
            // slim after the link picks the slim model, which the textures payload must record.
            until(c, "Alice: /skin " + link + "/skin.png slim", "[Server] [Disguise] Alice now has the skin of the linked image.");
            String value = DisguiseManager.getClientProfile(player(c, "Alice")).getProperties().get("textures").iterator().next().getValue();
            // The textures property is Base64 text; decoded, it must hold the original link and
            // slim.
            String textures = new String(Base64.getDecoder().decode(value), "UTF-8");
            assertTrue(textures.contains(link + "/skin.png") && textures.contains("slim"), textures);
            // The exact encoded value is saved in state.json, so the skin is kept for later runs.
            assertTrue(c.read("evtarel/state.json").contains(value));
        } finally {
            // Runs even when an assertion fails: removes the config file and stops both HTTP
            // servers.
            config.delete();
            mineskin.stop();
            files.stop(0);
        }
    }

    /** A wormhole target as the other mod lists it: a name and whether it can be used. */
    private static final class Target implements IWormholeTarget {
        /**
         * Returned by getName, which the assertions read after filtering.
         */
        private String name;
        /**
         * Starts true; the pinned Carol entry must end up false after filtering.
         */
        private boolean enabled = true;

        Target(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Test
    void wormholeTargetsHideVanishedAndRenameDisguisedPlayers() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "join Carol", "join Dave", "/vanish Carol");
            until(c, "/disguise Dave Eve", "[Server] [Disguise] Dave is now disguised as Eve.");
            Target pinnedCarol = new Target("Carol");
            // Bob's list holds pinned Carol, Dave, a second Carol and Alice; afterwards 3 entries
            // remain, pinned Carol first and disabled, then Dave shown as Eve, then Alice.
            List<IWormholeTarget> targets = new ArrayList<>(Arrays.asList(pinnedCarol, new Target("Dave"), new Target("Carol"), new Target("Alice")));
            // Alice's list keeps Carol by name and shows Dave as Eve.
            List<IWormholeTarget> staffTargets = new ArrayList<>(Arrays.asList(new Target("Carol"), new Target("Dave")));
            c.call(() -> {
                // ContainerWormhole takes the target list and the pinned list; the assertions read
                // the same list objects afterwards, so filterTargets changes them in place.
                WormholeCompat.filterTargets(new ContainerWormhole(targets, Arrays.asList(pinnedCarol)), player(c, "Bob"));
                WormholeCompat.filterTargets(new ContainerWormhole(staffTargets, new ArrayList<>()), player(c, "Alice"));
            });
            assertEquals(3, targets.size());
            // The == check proves the pinned entry was kept and disabled, not replaced by another
            // object.
            assertTrue(targets.get(0) == pinnedCarol && !pinnedCarol.enabled);
            assertEquals("Eve", targets.get(1).getName());
            assertEquals("Alice", targets.get(2).getName());
            assertEquals("Carol", staffTargets.get(0).getName());
            assertEquals("Eve", staffTargets.get(1).getName());
        }
    }
}
