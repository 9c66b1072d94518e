/* Stand-in for Minecraft 1.12.2's EntityTrackerEntry (host class): who sees an entity, with the spawn and
 * destroy packets sent as viewers come and go. */
package net.minecraft.entity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.SPacketDestroyEntities;
import net.minecraft.network.play.server.SPacketSpawn;

public class EntityTrackerEntry {
    private final Entity trackedEntity;
    public final Set<EntityPlayerMP> field_73134_o = new CopyOnWriteArraySet<>();

    public EntityTrackerEntry(Entity entity) {
        this.trackedEntity = entity;
    }

    /** getTrackedEntity */
    public Entity func_187260_b() {
        return trackedEntity;
    }

    /** updatePlayerEntity: a player in the same world starts seeing the entity. */
    public void func_73117_b(EntityPlayerMP player) {
        if (player == trackedEntity || player.field_70170_p != trackedEntity.field_70170_p
                || field_73134_o.contains(player)) {
            return;
        }
        field_73134_o.add(player);
        player.field_71135_a.func_147359_a(new SPacketSpawn(trackedEntity));
    }

    /** removeTrackedPlayerSymmetric: the player stops seeing the entity. */
    public void func_73123_c(EntityPlayerMP player) {
        if (field_73134_o.remove(player)) {
            player.field_71135_a.func_147359_a(new SPacketDestroyEntities(trackedEntity));
        }
    }
}
