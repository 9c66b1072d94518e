/*
 * Drives the mod through a scripted Console to check several behaviours: startup registers the
 * full command list and writes the punishments config, and /sudo, /fakejoin, /fakeleave, /fakeop,
 * /smite, /kick, the operator check and name completion answer as expected. Each test opens a
 * Console in try-with-resources, feeds it script lines and asserts on the returned output. Script
 * lines are join, op with an optional level, leave, tab, "Name: text" to act as that player, and
 * bare text to act as the server. Each output line is prefixed with its recipient in brackets.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Start, sudo, fake join/leave, fake op, smite, kick and name completion. */
class StartAndStaffToolsTest {

    @Test
    void startRegistersEveryCommand() throws Exception {
        // Try-with-resources closes the Console even when an assertion fails, so the next test
        // starts from a fresh one.
        try (Console c = new Console()) {
            // The expected list is in plain string order, including aliases such as /v, /uv, /w
            // and /pc, and is compared exactly: a new or renamed command must be inserted at its
            // sorted place, e.g. "/ban-ip" sorts before "/banip" because '-' sorts before 'i'.
            List<String> out = c.run("tab console /");
            assertEquals("[Server] tab: /backsee, /ban, /ban-ip, /banip, /banlist, /bypasschat, /chatspy, /dis, /disguise,"
                    + " /endersee, /fakejoin, /fakeleave, /fakeop, /invsee, /kick, /list, /me, /mobdis, /mobdisguise,"
                    + " /msg, /mute, /mutechat, /mywarnings, /pardon-ip, /pc, /publicchat, /skin, /smite, /sudo,"
                    + " /tell, /unban, /unbanip, /unbypasschat, /unmute, /unvanish, /unwarn, /uv, /v, /vanish, /w,"
                    + " /warn, /warnlist", out.get(0));
            // Startup must have written the config file with a Forge-style string list entry named
            // punishments, which WarningsTest later edits.
            assertTrue(new String(java.nio.file.Files.readAllBytes(standin.ServerConsole.configFile().toPath()), "UTF-8")
                    .contains("S:punishments <"));
        }
    }

    @Test
    void sudoSaysOrRunsAsThePlayerAndLogsEachUse() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob");
            // Four forms are run: a chat message, a command Bob has no permission for, the *
            // target and a missing argument. The expected output shows that the command runs with
            // Bob's own permissions and is refused, while the console is still told it was run.
            List<String> out = c.run("/sudo Bob hello", "/sudo Bob /fakejoin Ghost", "/sudo * hi", "/sudo Bob");
            assertTrue(Console.has(out, "[Alice] <Bob> hello", "[Server] Made Bob say: hello",
                    "[Bob] You do not have permission to use this command", "[Server] Made Bob run: /fakejoin Ghost",
                    "[Bob] <Alice> hi", "[Server] Made all online players (2) say: hi",
                    "[Server] Usage: /sudo <player|*> <message | /command [args]>"), out.toString());
            String log = c.read("logs/evtarel-sudo.log");
            // String.split drops a trailing empty string, so a final newline in the log does not
            // change this count; it must equal the lines the four calls above write.
            assertEquals(4, log.split("\n").length);
            assertTrue(log.contains("CONSOLE used /sudo on Bob"));
        }
    }

    @Test
    void fakeJoinLeaveAndOp() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob");
            // Alice runs the fake join and leave herself, so she also gets the "Simulated join
            // message" confirmation, while the others see only the vanilla-style text.
            List<String> out = c.run("Alice: /fakejoin Ghost", "Alice: /fakeleave Ghost", "/fakeop Bob", "/fakeop *");
            assertTrue(Console.has(out, "[Bob] Ghost joined the game", "[Server] Ghost joined the game",
                    "[Alice] Simulated join message for Ghost.", "[Bob] Ghost left the game",
                    "[Bob] [Server: Opped Bob]", "[Alice] [Server: Opped Alice]",
                    "[Server] Sent fake OP notification to all online players (2)."), out.toString());
            c.run("leave Alice", "leave Bob");
            // With nobody online, "/fakeop *" gives a single explanatory line instead of the "all
            // online players (n)" count.
            assertEquals("[Server] No players are currently online.", c.run("/fakeop *").get(0));
        }
    }

    @Test
    void smiteSendsLightningToTheWorld() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "join Bob");
            // With no mode, a single target gets the harmless bolt, and bystanders such as Alice
            // also see it marked "effect only". "harm" makes it harmful. Any other word, here
            // "sideways", gives the usage line.
            List<String> out = c.run("/smite Bob", "/smite * harm", "/smite Bob sideways");
            assertTrue(Console.has(out, "[Alice] >> Lightning 0.0 0.0 0.0 (effect only)",
                    "[Server] Smote Bob (harmless).", "[Bob] >> Lightning 0.0 0.0 0.0",
                    "[Server] Smote all online players (2) (harmful).",
                    "[Server] Usage: Mode must be 'harm' or 'harmless': /smite <player|*> [harm|harmless]"), out.toString());
        }
    }

    @Test
    void kickDisconnectsAndTellsStaff() throws Exception {
        try (Console c = new Console()) {
            // Alice is opped with no level and Carol with level 3; Bob is a plain player and
            // receives the kick.
            c.run("join Alice", "op Alice", "join Bob", "join Carol", "op Carol 3");
            List<String> out = c.run("Alice: /kick Bob too loud", "Alice: /kick Alice", "/kick Nobody", "Carol: hi");
            // The first output line must be Bob's disconnect, so the kick reaches the target
            // before any staff notice.
            assertTrue(out.get(0).startsWith("[Bob] disconnected: ") && out.get(0).contains("Reason: too loud | Kicked by: Alice"));
            assertTrue(Console.has(out, "[Carol] [Kick] Alice kicked Bob. Reason: too loud",
                    "[Alice] You cannot kick yourself.",
                    "[Server] Usage: Nobody is not online. Usage: /kick <player> [reason]"), out.toString());
            // Staff are told about the kick, but not the one who issued it, even though Alice is
            // an operator.
            assertFalse(Console.has(out, "[Alice] [Kick] Alice kicked Bob. Reason: too loud"));
        }
    }

    @Test
    void playersWhoAreNotOperatorsAreRefused() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "join Bob");
            assertEquals("[Bob] You do not have permission to use this command", c.run("Bob: /kick Alice").get(0));
        }
    }

    @Test
    void nameCompletionOffersOnlineAndRecentPlayers() throws Exception {
        try (Console c = new Console()) {
            c.run("join Carol", "leave Carol", "join Cid", "join Alice", "op Alice");
            // "C" matches online Cid and Carol, who has left; online names come first, so the
            // result is not alphabetical.
            assertEquals("[Alice] tab: Cid, Carol", c.run("tab Alice /vanish C").get(0));
        }
    }
}
