/* Stand-in for Minecraft 1.12.2's WorldServer (host class): a server world with an entity tracker. Dead
 * entities leave it at the end of its tick. */
package net.minecraft.world;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTracker;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.SPacketSpawnGlobalEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.ISaveHandler;

public class WorldServer extends World {
    private final MinecraftServer server;
    private final EntityTracker tracker;

    public WorldServer(MinecraftServer server, ISaveHandler saveHandler, int dimension) {
        super(saveHandler, dimension);
        this.server = server;
        this.tracker = new EntityTracker(this);
    }

    @Override
    public MinecraftServer func_73046_m() {
        return server;
    }

    /** getEntityTracker */
    public EntityTracker func_73039_n() {
        return tracker;
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        tracker.track(entity);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        tracker.untrack(entity);
    }

    @Override
    public boolean func_72942_c(Entity entity) {
        SPacketSpawnGlobalEntity packet = new SPacketSpawnGlobalEntity((EntityLightningBolt) entity);
        for (net.minecraft.entity.player.EntityPlayer p : field_73010_i) {
            ((EntityPlayerMP) p).field_71135_a.func_147359_a(packet);
        }
        return true;
    }

    /** One world tick: time passes and dead entities are removed. */
    public void tick() {
        totalTime++;
        for (Entity e : entities()) {
            if (e.field_70128_L && !(e instanceof EntityPlayerMP)) {
                removeEntity(e);
            }
        }
    }
}
