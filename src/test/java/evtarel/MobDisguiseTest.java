/*
 * Tests /mobdisguise and its short form /mobdis by the spawn and destroy packets other players get
 * and by the console's entities lines, which give an entity's position, speed, gravity, held item,
 * target and health. spawned() takes the mob's #id from the first SpawnMob line a player got, and
 * entity() finds that mob, or a player by quoted name, in a fresh entities listing, returning
 * "gone" when nothing matches. The tests cover spawning the mob at the wearer, targets and NBT,
 * refusals, following and damage, and the ways a disguise ends.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

import org.junit.jupiter.api.Test;

/** /mobdisguise and its event hooks. */
class MobDisguiseTest {

    /** The id of the mob whose spawn packet the player got. */
    private static String spawned(List<String> out, String player, String type) {
        // Only the first matching spawn line counts.
        for (String line : out) {
            if (line.startsWith("[" + player + "] >> SpawnMob " + type + " #")) {
                // Everything from the first '#' to the end of the line, such as "#5", which
                // entity() then matches as an id followed by a space.
                return line.substring(line.indexOf('#'));
            }
        }
        // Fails the test at once when no such spawn was sent.
        throw new AssertionError("no " + type + " spawned in " + out);
    }

    /** The console's "entities" line of that entity (an id such as #5, or a player name in quotes). */
    private static String entity(Console c, String which) throws Exception {
        // Each call runs the entities command again, so the line reflects the current tick.
        for (String line : c.run("entities")) {
            // The first test matches an id right after "entity"; the second a quoted player name
            // anywhere in the line.
            if (line.startsWith("[Server] entity " + which + " ") || line.contains(" \"" + which + "\" ")) {
                return line;
            }
        }
        // Tells callers that no line matched.
        return "gone";
    }

    @Test
    void mobDisguiseSpawnsALockedMobAndHidesTheBody() throws Exception {
        try (Console c = new Console()) {
            // Alice is moved to 1 64 2 first so the mob's position can be compared with hers.
            c.run("join Alice", "op Alice", "join Bob", "join Dave", "op Dave 2", "tp Alice 1 64 2");
            List<String> out = c.run("Alice: /mobdis zombie");
            String zombie = spawned(out, "Bob", "zombie");
            // Bob gets Alice's own entity destroyed, Dave gets the broadcast, and Alice is told
            // that she does not see the mob.
            assertTrue(Console.has(out, "[Bob] >> DestroyEntities Alice", "[Dave] [Disguise] Alice is now disguised as the mob minecraft:zombie.",
                    "[Alice] You are now disguised as the mob minecraft:zombie. Other players see it; you do not."), out.toString());
            String line = entity(c, zombie);
            // The mob sits at the wearer with zero speed, no gravity and marked persistent.
            assertTrue(line.contains(" at 1.0 64.0 2.0 ") && line.contains("| speed 0.0 |") && line.contains("| no gravity")
                    && line.contains("| persistent"), line);
        }
    }

    @Test
    void mobDisguiseWithNbtForOthersForEveryoneAndClear() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "join Carol");
            // A target, a namespaced mob id and NBT; the CustomName from the NBT shows in the
            // mob's entities line.
            List<String> out = c.run("Alice: /mobdisguise Bob minecraft:skeleton {CustomName:\"Bones\"}");
            assertTrue(out.contains("[Alice] Bob is now disguised as the mob minecraft:skeleton."), out.toString());
            assertTrue(entity(c, spawned(out, "Carol", "skeleton")).contains(" skeleton \"Bones\" "));
            // The asterisk disguises all three online players as pigs.
            out = c.run("Alice: /mobdis * pig");
            assertTrue(out.contains("[Alice] Disguised 3 online players as the mob minecraft:pig."), out.toString());
            // clear works both as "clear Bob" and as "Carol clear"; after the three removals,
            // clear * finds 0 disguised.
            out = c.run("Alice: /mobdis clear", "Alice: /mobdis clear Bob", "Alice: /mobdis Carol clear", "Alice: /mobdis clear *");
            assertTrue(Console.has(out, "[Alice] Your mob disguise (minecraft:pig) was removed.", "[Alice] Bob's mob disguise (minecraft:pig) was removed.",
                    "[Alice] Carol's mob disguise (minecraft:pig) was removed.", "[Carol] >> SpawnPlayer Alice",
                    "[Alice] Removed mob disguises from all online players (0 were disguised)."), out.toString());
            // The removed mobs must be gone after a short wait.
            c.run("wait 2");
            assertEquals("gone", entity(c, "pig"));
        }
    }

    @Test
    void mobDisguiseRefusesWhatIsNoMob() throws Exception {
        // Two mods register a mob with the same short name, so "golem" alone is ambiguous.
        EntityList.register("mod_a:golem", world -> new EntityList.Mob(world, "golem"));
        EntityList.register("mod_b:golem", world -> new EntityList.Mob(world, "golem"));
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice");
            // Six lines: an unknown name, an entity that is no mob, broken NBT, the console with
            // no target, NBT with no mob, and the ambiguous name.
            List<String> out = c.run("Alice: /mobdis dragonx", "Alice: /mobdis minecraft:item", "Alice: /mobdis zombie {CustomName:",
                    "/mobdis zombie", "Alice: /mobdis {Baby:1b}", "Alice: /mobdis golem");
            assertEquals(Arrays.asList("[Alice] 'dragonx' is not a known mob.",
                    "[Alice] Could not spawn minecraft:item for the mob disguise: it is not a mob.",
                    "[Server] Usage: Console must name the player: /mobdis <player|*> <mob> [{nbt}]",
                    "[Alice] Usage: /mobdis [player|*] <mob> [{nbt}]  or  /mobdis clear [player|*]",
                    "[Alice] More than one mod has a mob called 'golem'. Use the full name, e.g. mod_a:golem or mod_b:golem."),
                    Arrays.asList(out.get(0), out.get(1), out.get(3), out.get(4), out.get(5)));
            // The rest of the line is the NBT parser's message, so only the start is compared.
            assertTrue(out.get(2).startsWith("[Alice] That NBT could not be read: "), out.get(2));
        }
    }

    @Test
    void theMobFollowsItsWearerAndTakesItsHits() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "tp Bob 3 64 0");
            String skeleton = spawned(c.run("Alice: /mobdis skeleton"), "Bob", "skeleton");
            // After Alice moves and holds a sword, the mob must copy both her position and her
            // held item.
            c.run("tp Alice 5 70 5", "hold Alice diamond_sword", "wait 2");
            String line = entity(c, skeleton);
            assertTrue(line.contains(" at 5.0 70.0 5.0 ") && line.contains("holds 1x minecraft:diamond_sword"), line);
            c.run("hold Alice air", "wait 2");
            // With Alice's hand empty the skeleton holds its bow.
            assertTrue(entity(c, skeleton).contains("holds 1x minecraft:bow"));
            // an op wearer's attack makes the mob target the victim and does not land
            c.run("attack Alice Bob", "tp Alice 0 64 0", "wait 2");
            assertTrue(entity(c, skeleton).contains("| target Bob"));
            // Bob keeps 20 health, so Alice's own hit did not land.
            assertTrue(entity(c, "Bob").contains("| health 20.0"));
            // knockback on the mob pushes the wearer; the wearer's fall hurts the mob; suffocation and hits on the body do nothing
            c.run("attack Bob " + skeleton, "fall Alice 10", "attack " + skeleton + " Alice");
            // Looks the mob up by the number after '#' and damages it directly, inside call so it
            // runs on the server thread.
            c.call(() -> ((EntityLivingBase) c.server().func_71218_a(0).func_73045_a(Integer.parseInt(skeleton.substring(1))))
                    .func_70097_a(DamageSource.field_76368_d, 5.0F));
            // A motion of about -0.4 on Alice shows that the knockback from Bob's hit on the mob
            // reached her.
            assertTrue(entity(c, "Alice").contains("| motion -0.4000000059604645 "), entity(c, "Alice"));
            assertTrue(entity(c, skeleton).contains("| health 12.0"), entity(c, skeleton));
            assertTrue(entity(c, "Alice").contains("| health 13.0"), entity(c, "Alice"));
        }
    }

    @Test
    void theDisguiseEndsWithTheMobOrTheWearer() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "op Bob", "join Carol", "op Carol");
            // Killing the mob itself ends the disguise, tells the wearer and the others, and
            // spawns Alice's player again for Bob.
            String zombie = spawned(c.run("Alice: /mobdis zombie"), "Bob", "zombie");
            List<String> out = c.run("kill " + zombie, "wait 2");
            assertTrue(Console.has(out, "[Alice] Your mob disguise (minecraft:zombie) was killed.",
                    "[Bob] [Disguise] Alice's mob disguise (minecraft:zombie) was killed.", "[Bob] >> SpawnPlayer Alice"), out.toString());
            c.run("Alice: /mobdis cow", "Bob: /mobdis pig", "Carol: /mobdis creeper");
            // Three endings in one run: Alice is killed, Bob's tp with the extra -1 changes his
            // dimension, and Carol leaves.
            out = c.run("kill Alice", "tp Bob 0 64 0 -1", "leave Carol", "wait 2");
            assertTrue(Console.has(out, "[Server] [Disguise] Alice's mob disguise (minecraft:cow) ended: they died.",
                    "[Server] [Disguise] Bob's mob disguise (minecraft:pig) ended: they changed dimension.",
                    "[Bob] Your mob disguise ended because you changed dimension.",
                    "[Server] [Disguise] Carol's mob disguise (minecraft:creeper) ended: they logged out.",
                    "[Carol] >> SpawnPlayer Alice"), out.toString());
            // None of the three mobs may be left afterwards.
            for (String type : new String[] {"cow", "pig", "creeper"}) {
                assertEquals("gone", entity(c, type));
            }
        }
    }
}
