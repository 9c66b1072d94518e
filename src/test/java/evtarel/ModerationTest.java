/*
 * Covers bans, IP bans, the ban list, mutes, the public chat lockdown, chat bypass and chat spy
 * through Console lines, mostly checking the disconnect texts and notices each player and the
 * console get. Several tests restart in the same folder to show that bans, mutes and spy settings
 * are read back from the evtarel files, and one edits mutes.json by hand between runs. The chat
 * spy test adds a bare reply command to see that a reply naming no target is still copied to the
 * spies.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

/** Bans, IP bans, the ban list, mutes, the chat lockdown, chat bypass and chat spy. */
class ModerationTest {

    @Test
    void banDisconnectsRefusesAndUnbans() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob");
            // The quoted reason may hold spaces, and 1d 2h give the length; the rejoin right after
            // must be refused.
            List<String> out = c.run("Alice: /ban Bob \"griefing spawn\" 1d 2h", "join Bob");
            // Bob is kicked at once, with the reason in the disconnect text.
            assertTrue(out.get(0).startsWith("[Bob] disconnected: ") && out.get(0).contains("Reason: griefing spawn"));
            assertTrue(out.get(out.size() - 1).startsWith("[Bob] disconnected: You are banned from this server! | Reason: griefing spawn"));
            // After the unban: an unknown name, a self-ban and a never-joined name are refused,
            // and Bob can join again.
            out = c.run("/unban Bob", "/unban Nobody", "Alice: /ban Alice", "/ban Zed", "join Bob");
            assertTrue(Console.has(out, "[Server] [Ban] Unbanned Bob.", "[Server] Nobody is not banned. Usage: /unban <player>",
                    "[Alice] You cannot ban yourself.", "[Server] Bob joined the game"), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[Server] Usage: No player called 'Zed'")), out.toString());
            // With no reason given, the default "Banned by an operator." is shown.
            out = c.run("/ban Bob", "join Bob");
            assertTrue(out.get(out.size() - 1).equals("[Bob] disconnected: You are banned from this server! | Reason: Banned by an operator."));
        }
    }

    @Test
    void anEndedTempBanNoLongerRefuses() throws Exception {
        try (Console c = new Console()) {
            // Bob joins first so the name is known; the wait outlasts the 1s ban, so the next join
            // goes through.
            c.run("join Bob", "leave Bob", "/ban Bob x 1s", "wait 25");
            assertTrue(Console.has(c.run("join Bob"), "[Server] Bob joined the game"));
        }
    }

    @Test
    void ipBansUseKnownAddressesAndDisconnectEveryoneOnThem() throws Exception {
        try (Console c = new Console()) {
            // The second join argument is Bob's address, stored in player-ips.json and used by
            // /banip Bob.
            c.run("join Bob 127.0.0.5", "join Alice", "op Alice");
            assertTrue(c.read("evtarel/player-ips.json").contains("127.0.0.5"));
            // /banip bans by player, /ban-ip by address with a reason and length; the second
            // pardon-ip finds nothing banned; then an unknown name and one's own IP are refused.
            List<String> out = c.run("/banip Bob", "join Bob 127.0.0.5", "/unbanip Bob", "/ban-ip 127.0.0.5 spam 1h",
                    "/pardon-ip 127.0.0.5", "/pardon-ip 127.0.0.5", "/banip Nobody", "Alice: /banip Alice");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[Bob] disconnected: ")));
            assertTrue(Console.has(out, "[Bob] disconnected: Your IP address is banned from this server! | Reason: Banned by an operator.",
                    "[Server] [Ban] Unbanned IP Bob (127.0.0.5).", "[Server] [Ban] Unbanned IP 127.0.0.5.",
                    "[Alice] You cannot ban your own IP address."), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[Server] IP 127.0.0.5 is not banned.")), out.toString());
        }
    }

    @Test
    void banListPagesNewestFirst() throws Exception {
        try (Console c = new Console()) {
            for (String name : new String[] {"P1", "P2", "P3", "P4", "P5", "P6", "P7"}) {
                // Ban times are kept to the second, so the newest ban comes a second after the others.
                c.run("join " + name, "leave " + name, name.equals("P7") ? "wait 21" : "wait 0", "/ban " + name);
            }
            // Seven bans fill more than one page, and P7, banned last from the console, is listed
            // first.
            List<String> out = c.run("/banlist");
            assertTrue(out.get(0).contains("Banned players (7)"), out.toString());
            assertTrue(out.get(1).contains("P7") && out.get(1).contains("CONSOLE"), out.toString());
            assertTrue(out.get(out.size() - 1).contains("Page 1/2"), out.toString());
            // Seven bans with one on page 2 means the first page holds six.
            assertEquals(1, c.run("/banlist players 2").stream().filter(l -> l.contains(" - Permanent")).count());
        }
    }

    @Test
    void muteBlocksChatMessagesAndEmotesAndSurvivesRestart() throws Exception {
        try (Console c = new Console()) {
            // The mute reason is quoted; the restart checks that the mute is read back from disk.
            c.run("join Alice", "op Alice", "join Bob", "/mute Bob \"caps\" 10min");
            c.restart();
            c.run("join Alice", "join Bob");
            // Chat, /msg and /me each give exactly one refusal line, and nothing reaches Alice.
            List<String> out = c.run("Bob: hello", "Bob: /msg Alice hi", "Bob: /me waves");
            assertEquals(3, out.size());
            assertTrue(out.get(0).startsWith("[Bob] [Mute] You are muted! Reason: caps ("), out.toString());
            // An unreadable mute in the file is skipped; Bob's mute still loads and a later save keeps it.
            c.run("stop");
            // The added entry has only a name, so it is the unreadable mute the load must skip.
            Files.write(new File(c.folder, "evtarel/mutes.json").toPath(), c.read("evtarel/mutes.json")
                    .replace("\"mutes\": {", "\"mutes\": {\"00000000-0000-0000-0000-000000000001\": {\"name\": \"Zed\"},").getBytes("UTF-8"));
            c.restart();
            // Muting and unmuting Alice makes the mutes save with the bad entry present; Bob's
            // mute must survive that save.
            c.run("join Alice", "join Bob", "/mute Alice x", "/unmute Alice");
            c.restart();
            c.run("join Alice", "join Bob");
            assertTrue(c.run("Bob: hello").get(0).startsWith("[Bob] [Mute] You are muted!"));
            // The second unmute reports that Bob is not muted.
            out = c.run("/unmute Bob", "Bob: hello", "/unmute Bob");
            assertTrue(Console.has(out, "[Alice] <Bob> hello", "[Server] Bob is not muted. Usage: /unmute <player>"), out.toString());
        }
    }

    @Test
    void muteChatSilencesPublicChatButNotMessages() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob");
            // Bob's chat and /me are blocked, but /msg still reaches Alice and Alice's own chat
            // still goes out.
            List<String> out = c.run("Alice: /mutechat", "Bob: hello", "Bob: /me waves", "Bob: /msg Alice hi", "Alice: ok");
            assertTrue(Console.has(out, "[Bob] [Chat] Public chat has been muted by Alice.",
                    "[Bob] [Chat] Public chat is currently muted.", "[Alice] Bob whispers to you: hi", "[Bob] <Alice> ok"),
                    out.toString());
            assertFalse(Console.has(out, "[Alice] <Bob> hello"));
            // A second /mutechat turns the lockdown off.
            assertTrue(Console.has(c.run("Alice: /mutechat", "Bob: hello"), "[Alice] <Bob> hello"));
        }
    }

    @Test
    void bypassChatTogglesAndErrors() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "/mutechat");
            // Bypass lets Bob talk during the lockdown; removing it twice shows the error, and his
            // next message is blocked again.
            List<String> out = c.run("/bypasschat Bob", "Bob: hello", "/unbypasschat Bob", "/unbypasschat Bob", "Bob: again");
            assertTrue(Console.has(out, "[Bob] [Chat] You have been granted chat bypass.", "[Alice] <Bob> hello",
                    "[Bob] [Chat] Your chat bypass has been removed.",
                    "[Server] Bob does not have chat bypass. Usage: /unbypasschat <player>"), out.toString());
            assertFalse(Console.has(out, "[Alice] <Bob> again"));
        }
    }

    @Test
    void chatSpyCopiesPrivateMessagesToSpiesOnly() throws Exception {
        try (Console c = new Console()) {
            // Spy is turned on before a restart, so it must be loaded back.
            c.run("join Alice", "op Alice", "join Bob", "join Carol", "Alice: /chatspy");
            c.restart();
            c.run("join Alice", "join Bob", "join Carol");
            List<String> out = c.run("Bob: /msg Carol hi", "/chatspy");
            // The console gets the copy as well, and /chatspy from the console only prints usage.
            assertTrue(Console.has(out, "[Alice] [Spy] [Bob -> Carol]: hi", "[Server] [Spy] [Bob -> Carol]: hi",
                    "[Server] Usage: Console always receives private message logs."), out.toString());
            // Neither the sender nor the receiver gets the spy copy.
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[Carol] [Spy]") || l.startsWith("[Bob] [Spy]")));
            // Another mod's reply command names no target: the copy goes to the last partner, with every word.
            c.call(() -> c.server().func_71187_D().func_71560_a(new CommandBase() {
                public String func_71517_b() { return "r"; }
                public String func_71518_a(ICommandSender sender) { return "/r <message>"; }
                public boolean func_184882_a(MinecraftServer server, ICommandSender sender) { return true; }
                public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) { }
            }));
            // The added command does nothing itself, so the [Spy] line comes from the spy
            // handling; Carol's last partner is Bob from the /msg above.
            assertTrue(c.run("Carol: /r thanks Bob").contains("[Alice] [Spy] [Carol -> Bob]: thanks Bob"));
            c.run("/mute Bob x");
            // A muted sender's blocked /msg produces no spy copy.
            assertFalse(c.run("Bob: /msg Carol hi").stream().anyMatch(l -> l.contains("[Spy]")));
        }
    }
}
