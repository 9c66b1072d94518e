/* Stand-in for Minecraft 1.12.2's EntityTracker (host class). It implements the mod's accessor interface,
 * as Mixin makes the real class do. Every player in a world tracks every other entity in it. */
package net.minecraft.entity;

import evtarel.mixin.entity.AccessorEntityTracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.Packet;
import net.minecraft.util.IntHashMap;
import net.minecraft.world.WorldServer;

public class EntityTracker implements AccessorEntityTracker {
    private final WorldServer world;
    private final IntHashMap<EntityTrackerEntry> trackedEntityHashTable = new IntHashMap<>();
    private final List<EntityTrackerEntry> entries = new ArrayList<>();

    public EntityTracker(WorldServer world) {
        this.world = world;
    }

    @Override
    public IntHashMap<EntityTrackerEntry> evtarel$getTrackedEntityHashTable() {
        return trackedEntityHashTable;
    }

    /** track: a new entry, seen by every player already here; a new player sees every entry. */
    public void track(Entity entity) {
        EntityTrackerEntry entry = new EntityTrackerEntry(entity);
        trackedEntityHashTable.func_76038_a(entity.func_145782_y(), entry);
        for (Object p : world.field_73010_i) {
            entry.func_73117_b((EntityPlayerMP) p);
        }
        if (entity instanceof EntityPlayerMP) {
            for (EntityTrackerEntry other : entries) {
                other.func_73117_b((EntityPlayerMP) entity);
            }
        }
        entries.add(entry);
    }

    /** untrack: the entity is destroyed for its viewers, and a leaving player stops viewing. */
    public void untrack(Entity entity) {
        EntityTrackerEntry entry = trackedEntityHashTable.func_76049_d(entity.func_145782_y());
        if (entry != null) {
            entries.remove(entry);
            for (EntityPlayerMP viewer : new ArrayList<>(entry.field_73134_o)) {
                entry.func_73123_c(viewer);
            }
        }
        if (entity instanceof EntityPlayerMP) {
            for (EntityTrackerEntry other : entries) {
                other.field_73134_o.remove(entity);
            }
        }
    }

    /** sendToTrackingAndSelf */
    public void func_151247_a(Entity entity, Packet<?> packet) {
        EntityTrackerEntry entry = trackedEntityHashTable.func_76041_a(entity.func_145782_y());
        if (entry != null) {
            for (EntityPlayerMP viewer : entry.field_73134_o) {
                viewer.field_71135_a.func_147359_a(packet);
            }
        }
        if (entity instanceof EntityPlayerMP) {
            ((EntityPlayerMP) entity).field_71135_a.func_147359_a(packet);
        }
    }
}
