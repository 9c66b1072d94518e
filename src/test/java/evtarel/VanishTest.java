/*
 * Checks vanish end to end through a scripted Console. It covers the /vanish and /unvanish
 * commands and their aliases, vanish set for an offline player and applied at the next join, and
 * chat from vanished players with /publicchat. It also covers state that survives a restart,
 * including the one-time move of the old per-world file, and the Forge event hooks and Morpheus
 * sleep entry. Packet effects show up as output lines with ">>" after the recipient, such as
 * PlayerListItem REMOVE_PLAYER or SpawnPlayer. A player opped at level 2 or more counts as staff
 * who keep seeing vanished players.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtarel.compat.VanishAwareSleepState;
import evtarel.vanish.VanishManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerPickupXpEvent;
import net.quetzi.morpheus.Morpheus;

import org.junit.jupiter.api.Test;

/** Vanish, unvanish, offline vanish, chat rerouting, /publicchat, saved state, event hooks, Morpheus. */
class VanishTest {

    @Test
    void vanishHidesFromPlayersWhoAreNotStaff() throws Exception {
        try (Console c = new Console()) {
            // Alice is the op who vanishes, Bob a plain player who must lose sight of her, and
            // Dave a level-2 op who must keep seeing her.
            c.run("join Alice", "op Alice", "join Bob", "join Dave", "op Dave 2");
            List<String> out = c.run("Alice: /vanish", "Alice: /v", "/vanish");
            // Bob loses both the tab-list entry and the body, while Dave is sent SpawnPlayer
            // instead and a staff notice.
            assertTrue(Console.has(out, "[Bob] >> PlayerListItem REMOVE_PLAYER Alice", "[Bob] >> DestroyEntities Alice",
                    "[Dave] >> SpawnPlayer Alice", "[Alice] You are now vanished.", "[Dave] [Vanish] Alice has vanished.",
                    "[Alice] You are already vanished.",
                    "[Server] Usage: Console must specify a player: /vanish <player>"), out.toString());
            // Staff keep the vanished player in their tab list as well as seeing the body.
            assertFalse(Console.has(out, "[Dave] >> PlayerListItem REMOVE_PLAYER Alice"));
            // Vanish state is saved to evtarel/state.json under the server folder right away, not
            // only at shutdown.
            assertTrue(c.read("evtarel/state.json").contains("\"Alice\""));
            // The console may vanish another player; both the target and the console are told.
            out = c.run("/vanish Bob");
            assertTrue(Console.has(out, "[Bob] You are now vanished.", "[Server] Bob is now vanished."), out.toString());
        }
    }

    @Test
    void unvanishBringsTheEntryAndBodyBack() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "Alice: /vanish");
            // The second call, with the long form, must report "not vanished" because /uv already
            // reversed it.
            List<String> out = c.run("Alice: /uv", "Alice: /unvanish");
            assertTrue(Console.has(out, "[Bob] >> PlayerListItem ADD_PLAYER Alice", "[Bob] >> SpawnPlayer Alice",
                    "[Alice] You are no longer vanished.", "[Alice] You are not vanished."), out.toString());
        }
    }

    @Test
    void offlineVanishIsAppliedAtTheNextJoin() throws Exception {
        try (Console c = new Console()) {
            // Carol joins and leaves first so her name is known while she is offline.
            c.run("join Carol", "leave Carol", "join Bob");
            List<String> out = c.run("/vanish Carol");
            assertEquals("[Server] Carol is offline - they will be vanished when they next join.", out.get(0));
            out = c.run("join Carol");
            assertTrue(Console.has(out, "[Bob] >> PlayerListItem REMOVE_PLAYER Carol"), out.toString());
            out = c.run("join Eve");
            // Eve, who joins after Carol, must also be sent the removal, so the hiding covers
            // players joining later, not only those online when Carol arrived.
            assertTrue(Console.has(out, "[Eve] >> PlayerListItem REMOVE_PLAYER Carol"), out.toString());
            c.run("leave Carol");
            assertEquals("[Server] Carol is offline - they will be visible when they next join.",
                    c.run("/unvanish Carol").get(0));
            // Unvanishing while offline cancels the hiding for her next join.
            assertFalse(Console.has(c.run("join Carol"), "[Bob] >> PlayerListItem REMOVE_PLAYER Carol"));
        }
    }

    @Test
    void vanishedChatReachesOnlyConsoleSelfAndStaffUnlessPublic() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "join Dave", "op Dave 2", "Alice: /vanish");
            List<String> out = c.run("Alice: secret");
            // Exactly three lines: console, Alice herself and Dave as staff, so Bob receives
            // nothing of the vanished chat.
            assertEquals(3, out.size());
            assertTrue(Console.has(out, "[Server] [Vanish] <Alice> secret", "[Alice] [Vanish] <Alice> secret",
                    "[Dave] [Vanish] <Alice> secret"), out.toString());
            out = c.run("Alice: /pc hello", "/pc hi all", "/pc");
            // /pc sends the message openly under the sender's own name, or [Server] from the
            // console. With no text it gives the usage line.
            assertTrue(Console.has(out, "[Bob] <Alice> hello", "[Bob] [Server] hi all", "[Server] Usage: /pc <message>"),
                    out.toString());
        }
    }

    @Test
    void vanishSurvivesARestartAndTheLegacyFileMovesOnce() throws Exception {
        File folder = Files.createTempDirectory("evtarel").toFile();
        File world = new File(folder, "world");
        world.mkdirs();
        // The old per-world file is written before the server starts, mapping a UUID to Carol.
        Files.write(new File(world, "evtarel_state.json").toPath(),
                "{\"vanished\":{\"00000000-0000-0000-0000-00000000000c\":\"Carol\"}}".getBytes("UTF-8"));
        try (Console c = new Console(folder)) {
            assertTrue(c.read("evtarel/state.json").contains("Carol"));
            // At startup the old file's content is taken into evtarel/state.json and the old file
            // is renamed with a ".moved" suffix, so it is not read again at the next start.
            assertTrue(new File(world, "evtarel_state.json.moved").isFile());
            c.run("join Alice", "op Alice", "Alice: /vanish");
            c.restart();
            c.run("join Bob");
            // After the restart, Alice's vanish is read back from the saved state and applied when
            // she rejoins.
            assertTrue(Console.has(c.run("join Alice"), "[Bob] >> PlayerListItem REMOVE_PLAYER Alice"));
        }
    }

    @Test
    void vanishedPlayersPickUpNoXpTheirClicksAreMutedAndMorpheusReadsTheirLiveSleep() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "Alice: /vanish");
            EntityPlayerMP alice = c.server().func_184103_al().func_152612_a("Alice");
            EntityPlayerMP bob = c.server().func_184103_al().func_152612_a("Bob");
            // Forge's EVENT_BUS.post returns true when a listener cancelled the event, so the
            // pickup is cancelled only for vanished Alice.
            assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerPickupXpEvent(alice)));
            assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerPickupXpEvent(bob)));
            c.call(() -> {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(alice, new BlockPos(1, 2, 3)));
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(bob, new BlockPos(5, 2, 3)));
            });
            // Alice right-clicked block (1, 2, 3), whose centre is (1.5, 2.5, 3.5), so a sound
            // there is muted. Bob's click at block (5, 2, 3) gives x 5.5, which is not muted.
            assertTrue(VanishManager.muteRecentClickSound(alice.field_70170_p, null, SoundCategory.BLOCKS, 1.5, 2.5, 3.5, 16, null));
            assertFalse(VanishManager.muteRecentClickSound(alice.field_70170_p, null, SoundCategory.BLOCKS, 5.5, 2.5, 3.5, 16, null));
            c.run("wait 1");
            // After the wait, Morpheus's first sleep-status entry has been replaced by the
            // vanish-aware wrapper.
            assertTrue(Morpheus.playerSleepStatus.get(0) instanceof VanishAwareSleepState);
            alice.setSleeping(true);
            // While Alice is vanished, the entry reports the sleeping flag just set on her entity.
            assertTrue(Morpheus.playerSleepStatus.get(0).isPlayerSleeping("Alice"));
            c.run("Alice: /uv");
            // After /uv the entry reports Alice as not sleeping, although her entity's flag was
            // not cleared.
            assertFalse(Morpheus.playerSleepStatus.get(0).isPlayerSleeping("Alice"));
        }
    }
}
