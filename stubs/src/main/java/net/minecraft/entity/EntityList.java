/* Stand-in for Minecraft 1.12.2's EntityList (host class): the entity types the stand-in knows, a few vanilla
 * mobs and one entity that is not living, made from NBT with their id. */
package net.minecraft.entity;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.World;

public class EntityList {
    private static final Map<ResourceLocation, Function<World, Entity>> FACTORIES = new TreeMap<>();

    /** A stand-in mob of a named type, reading the NBT a mob reads that the jobs use (CustomName). */
    public static class Mob extends EntityLiving {
        private final String type;
        private String customName = "";

        public Mob(World world, String type) {
            super(world);
            this.type = type;
        }

        public void readEntityFromNBT(NBTTagCompound nbt) {
            customName = nbt.func_74779_i("CustomName");
        }

        /** onInitialSpawn: a skeleton gets its bow, as vanilla's equipment setup gives it. */
        @Override
        public IEntityLivingData func_180482_a(DifficultyInstance difficulty, IEntityLivingData data) {
            if (type.equals("skeleton")) {
                func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(Item.byName("bow"), 1));
            }
            return data;
        }

        @Override
        public String func_70005_c_() {
            return customName.isEmpty() ? type : customName;
        }

        @Override
        public String typeName() {
            return type;
        }
    }

    /** An entity that is not living (a dropped item). */
    public static class Thing extends Entity {
        private final String type;

        public Thing(World world, String type) {
            super(world);
            this.type = type;
        }

        @Override
        public String func_70005_c_() {
            return type;
        }

        @Override
        public String typeName() {
            return type;
        }
    }

    static {
        for (String mob : new String[] {"zombie", "skeleton", "pig", "creeper", "cow"}) {
            register("minecraft:" + mob, world -> new Mob(world, mob));
        }
        register("minecraft:item", world -> new Thing(world, "item"));
    }

    /** Adds an entity type, as a mod's registration does. */
    public static void register(String id, Function<World, Entity> factory) {
        FACTORIES.put(new ResourceLocation(id), factory);
    }

    /** getEntityNameList */
    public static Set<ResourceLocation> func_180124_b() {
        return FACTORIES.keySet();
    }

    /** createEntityFromNBT */
    public static Entity func_75615_a(NBTTagCompound nbt, World world) {
        Function<World, Entity> factory = FACTORIES.get(new ResourceLocation(nbt.func_74779_i("id")));
        if (factory == null) {
            return null;
        }
        Entity entity = factory.apply(world);
        if (entity instanceof Mob) {
            ((Mob) entity).readEntityFromNBT(nbt);
        }
        return entity;
    }
}
