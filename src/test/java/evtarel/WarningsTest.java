/*
 * Checks warnings through a scripted Console: /warn with its quoted reason and message, and
 * delivery to offline players at their next join. It also covers automatic punishments read from
 * the shared config file, warning expiry, /warnlist, /unwarn, /mywarnings, and loading
 * evtarel/warnings.json when some entries cannot be read. Some tests edit the saved files between
 * a stop and a restart to check what is read back. The punishments test edits the config that
 * ServerConsole.configFile() points to and deletes it in a finally block, so other tests start
 * from the default config again.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.ServerConsole;

/** /warn with delivery at join, automatic punishments from the config, /warnlist, /unwarn, /mywarnings. */
class WarningsTest {

    @Test
    void warnStoresNotifiesAndDeliversAtNextJoin() throws Exception {
        try (Console c = new Console()) {
            // Carol joins and leaves so she is a known offline player. Alice is an op, Dave a
            // level-2 op who receives staff notices, and Bob is a plain target.
            c.run("join Carol", "leave Carol", "join Alice", "op Alice", "join Dave", "op Dave 2", "join Bob");
            // Six forms: full quoted form, console warning an offline player, unquoted extra
            // words, a single quoted argument, warning oneself, and a name that never joined.
            List<String> out = c.run("Alice: /warn Bob \"spam\" \"stop spamming\"", "/warn Carol \"late\" \"you were late\"",
                    "Alice: /warn Bob spam and eggs \"x\"", "Alice: /warn Bob \"x\"", "Alice: /warn Alice \"a\" \"b\"",
                    "/warn Zed \"a\" \"b\"");
            // Players and staff see the second quoted text ("stop spamming"); the first ("spam")
            // does not appear in these lines. A count of one is written in the singular: "1
            // warning".
            assertTrue(Console.has(out, "[Bob] [Warning] You received a warning for stop spamming. (Warning #1)",
                    "[Alice] [Warning] Warned Bob for stop spamming. They now have 1 warning.",
                    "[Dave] [Warn] Alice warned Bob for stop spamming (warning #1).",
                    "[Server] [Warning] Warned Carol for you were late. They now have 1 warning. (Offline - they will see it when they next join.)",
                    "[Alice] You cannot warn yourself.", "[Server] No player called 'Zed' has joined this server."), out.toString());
            // The unquoted form and the single-argument form each give Alice one usage line.
            assertEquals(2, out.stream().filter(l -> l.startsWith("[Alice] Usage: ")).count());
            assertTrue(c.read("evtarel/warnings.json").contains("stop spamming"));
            assertTrue(Console.has(c.run("join Carol"),
                    "[Carol] [Warning] While you were away, you received a warning for you were late. (Warning #1)"));
            // An unreadable player entry and warning in the file are skipped; the other warnings load and a later save keeps them.
            c.run("stop");
            // substring(1) drops the opening brace so a new "x" entry with an empty object can be
            // put first. The replace puts a {"time": 1} warning at the head of every warnings
            // array, which relies on the saved text having exactly one space after the colon.
            Files.write(new File(c.folder, "evtarel/warnings.json").toPath(), ("{\"x\": {}, " + c.read("evtarel/warnings.json")
                    .substring(1).replace("\"warnings\": [", "\"warnings\": [{\"time\": 1},")).getBytes("UTF-8"));
            c.restart();
            // This new warning makes the mod save again, so the next restart checks that the saved
            // file still holds Bob's and Carol's messages.
            c.run("join Alice", "Alice: /warn Dave \"a\" \"b\"");
            c.restart();
            assertTrue(Console.has(c.run("/warnlist Bob", "/warnlist Carol"), "[Server]   Message: stop spamming",
                    "[Server]   Message: you were late"));
        }
    }

    @Test
    void punishmentsFollowTheConfigAndExpiry() throws Exception {
        File config = ServerConsole.configFile();
        try (Console c = new Console()) {
            c.run("join Bob");
            // Under the default config the third warning kicks.
            List<String> out = c.run("/warn Bob \"a\" \"1\"", "/warn Bob \"a\" \"2\"", "/warn Bob \"a\" \"3\"");
            assertTrue(Console.has(out, "[Server] [Warning] Warned Bob for 3. They now have 3 warnings. Automatic punishment: kicked."),
                    out.toString());
            String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
            // Adds a rule for a seventh warning and a line that cannot be read, which must be
            // skipped without losing the other rules; the eight-space indent matches the file's
            // layout.
            Files.write(config.toPath(), text.replace("        6 tempban 90d\n", "        6 tempban 90d\n        7 ban\n        bogus line\n")
                    .getBytes("UTF-8"));
            c.restart();
            out = c.run("/warn Bob \"a\" \"4\"", "/warn Bob \"a\" \"5\"", "join Bob");
            // Bob was kicked, so warnings 4 and 5 are given while he is offline, and the fifth
            // brings a one-day temp-ban.
            assertTrue(out.contains("[Server] [Warning] Warned Bob for 5. They now have 5 warnings. (Offline - they will see it when they next join.) Automatic punishment: temp-banned for 1d."),
                    out.toString());
            // The last line must be Bob being refused at join because of that ban.
            assertTrue(out.get(out.size() - 1).startsWith("[Bob] disconnected: You are banned from this server!"));
            out = c.run("/warn Bob \"a\" \"6\"", "/warn Bob \"a\" \"7\"");
            // The second of these two lines is the seventh warning, which hits the added "7 ban"
            // rule.
            assertTrue(out.get(1).endsWith("Automatic punishment: banned."), out.toString());
            // The rewrite starts from the original text, so the added ban rule is dropped and only
            // the expiry becomes one second.
            Files.write(config.toPath(), text.replace("S:warningExpiry=90d", "S:warningExpiry=1s").getBytes("UTF-8"));
            c.restart();
            out = c.run("wait 25", "/unban Bob", "/warn Bob \"a\" \"8\"");
            // Once the wait lets the earlier warnings expire, the new warning is counted as the
            // only one: "1 warning".
            assertTrue(out.get(out.size() - 1).contains("They now have 1 warning."), out.toString());
        } finally {
            config.delete();
        }
    }

    @Test
    void warnListUnwarnAndMyWarnings() throws Exception {
        try (Console c = new Console()) {
            c.run("join Bob", "join Dave", "/warn Bob \"r1\" \"m1\"", "/warn Bob \"r2\" \"m2\"");
            // Bob has two warnings. Both 9 (out of range) and x (not a number) give the same "pick
            // a number" line, and Dave, who has none, is refused.
            List<String> out = c.run("/warnlist Bob", "/warnlist Dave", "/unwarn Bob 9", "/unwarn Bob x", "/unwarn Dave 1",
                    "/unwarn Bob 1", "Bob: /mywarnings", "/mywarnings");
            // After #1 (m1) is removed, m2 is numbered #1 in Bob's own list, so numbers follow the
            // current list and are not fixed ids.
            assertTrue(Console.has(out, "[Server] ===== Warnings for Bob (2: 2 active, 0 expired) =====", "[Server]   Message: m2",
                    "[Server] Dave has no warnings.",
                    "[Server] Bob has 2 warnings - pick a number from 1 to 2 (see /warnlist Bob).",
                    "[Server] [Warning] Removed warning #1 (m1) from Bob. They now have 1 warning.",
                    "[Bob] ===== Your warnings (1 active, 0 expired) =====", "[Bob] #1 m2 - 0s ago"), out.toString());
            assertEquals(2, out.stream().filter(l -> l.startsWith("[Server] Bob has 2 warnings - pick")).count());
            // The console has no warnings of its own, so its /mywarnings answer is a [Server]
            // line.
            assertTrue(out.get(out.size() - 1).startsWith("[Server] "), out.toString());
        }
    }
}
