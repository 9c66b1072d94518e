/* Stand-in for Forge's ForgeRegistries (host class): the entity registry's keys. */
package net.minecraftforge.fml.common.registry;

import java.util.Set;

import net.minecraft.entity.EntityList;
import net.minecraft.util.ResourceLocation;

public class ForgeRegistries {
    /**
     * Only keys, read from EntityList, not Forge's entity registry.
     */
    public static final Registry ENTITIES = new Registry();

    public static class Registry {
        public boolean containsKey(ResourceLocation key) {
            return EntityList.func_180124_b().contains(key);
        }

        public Set<ResourceLocation> getKeys() {
            return EntityList.func_180124_b();
        }
    }
}
