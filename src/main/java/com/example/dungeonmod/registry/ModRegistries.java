/*
 * Registers the blocks, items, block entity types, menus and creative tab of the "dungeonmod"
 * namespace through NeoForge deferred registers. Each entry is a supplier that runs only when its
 * register handles the registry event, after register(bus) has attached the registers to the bus.
 * The block item and block entity suppliers call get() on block holders, so they depend on the
 * block registry being filled before theirs. Block entity types and the tab builder are built
 * through reflection, trying several constructor or factory forms in a fixed order and stopping at
 * the first one the running game provides.
 */
package com.example.dungeonmod.registry;

import com.example.dungeonmod.block.DungeonCoreBlock;
import com.example.dungeonmod.block.DungeonEntranceBlock;
import com.example.dungeonmod.block.DungeonExitBlock;
import com.example.dungeonmod.block.DungeonSpawnerBlock;
import com.example.dungeonmod.block.RewardChestBlock;
import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonEntranceBlockEntity;
import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.item.DungeonWandItem;
import com.example.dungeonmod.menu.DungeonConfigMenu;
import com.example.dungeonmod.menu.DungeonCoreMenu;
import com.example.dungeonmod.menu.ObjectiveEditMenu;
import com.example.dungeonmod.menu.RewardChestConfigMenu;
import com.example.dungeonmod.menu.RewardLootMenu;
import com.example.dungeonmod.menu.SpawnerConfigMenu;
import com.mojang.datafixers.types.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRegistries {
  private ModRegistries() {}

  /**
   * All five registers share the "dungeonmod" namespace, so the same path, such as "dungeon_core",
   * can appear in the block, item, block entity and menu registries without clashing, because each
   * registry keeps its own keys.
   */
  public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("dungeonmod");
  public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("dungeonmod");
  public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "dungeonmod");
  public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "dungeonmod");
  public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dungeonmod");

  // Blocks
  public static final DeferredBlock<DungeonCoreBlock> DUNGEON_CORE = BLOCKS.register(
      "dungeon_core",
      () -> new DungeonCoreBlock(BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_PURPLE)
          .strength(3.0f)
          .noOcclusion()
          .lightLevel(state -> 7))
  );
  /**
   * DUNGEON_CORE.get() inside the supplier returns the registered block instance, so the item
   * places that exact block; calling it outside the supplier at class load would fail because the
   * block is not yet registered.
   */
  public static final DeferredItem<BlockItem> DUNGEON_CORE_ITEM = ITEMS.register(
      "dungeon_core",
      () -> new BlockItem(DUNGEON_CORE.get(), new Item.Properties())
  );

  // Item: Dungeon Wand
  public static final DeferredItem<DungeonWandItem> DUNGEON_WAND = ITEMS.register(
      "dungeon_wand",
      () -> new DungeonWandItem(new Item.Properties().stacksTo(1))
  );

  /**
   * The light level lambda ignores the state, so the entrance always emits level 15, while the
   * core emits 7, the exit 10 and the spawner 3.
   */
  public static final DeferredBlock<DungeonEntranceBlock> DUNGEON_ENTRANCE = BLOCKS.register(
      "dungeon_entrance",
      () -> new DungeonEntranceBlock(BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_LIGHT_BLUE)
          .strength(3.0f)
          .lightLevel(state -> 15)
          .noOcclusion())
  );
  public static final DeferredItem<BlockItem> DUNGEON_ENTRANCE_ITEM = ITEMS.register(
      "dungeon_entrance",
      () -> new BlockItem(DUNGEON_ENTRANCE.get(), new Item.Properties())
  );

  public static final DeferredBlock<RewardChestBlock> REWARD_CHEST = BLOCKS.register(
      "reward_chest",
      () -> new RewardChestBlock(BlockBehaviour.Properties.of()
          .mapColor(MapColor.GOLD)
          .strength(3.0f)
          .noOcclusion())
  );
  public static final DeferredItem<BlockItem> REWARD_CHEST_ITEM = ITEMS.register(
      "reward_chest",
      () -> new BlockItem(REWARD_CHEST.get(), new Item.Properties())
  );
  public static final DeferredBlock<DungeonExitBlock> DUNGEON_EXIT = BLOCKS.register(
      "dungeon_exit",
      () -> new DungeonExitBlock(BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_RED)
          .strength(3.0f)
          .lightLevel(state -> 10)
          .noOcclusion())
  );
  public static final DeferredItem<BlockItem> DUNGEON_EXIT_ITEM = ITEMS.register(
      "dungeon_exit",
      () -> new BlockItem(DUNGEON_EXIT.get(), new Item.Properties())
  );

  /**
   * Strength 5.0f makes the spawner slower to break than the other four blocks, which all use
   * 3.0f.
   */
  public static final DeferredBlock<DungeonSpawnerBlock> DUNGEON_SPAWNER = BLOCKS.register(
      "dungeon_spawner",
      () -> new DungeonSpawnerBlock(BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_BLACK)
          .strength(5.0f)
          .lightLevel(state -> 3)
          .noOcclusion())
  );
  public static final DeferredItem<BlockItem> DUNGEON_SPAWNER_ITEM = ITEMS.register(
      "dungeon_spawner",
      () -> new BlockItem(DUNGEON_SPAWNER.get(), new Item.Properties())
  );

  // Creates a BlockEntityType via reflection, trying several constructor signatures in turn
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static <T extends BlockEntity> BlockEntityType<T> createBEType(BiFunction<BlockPos, BlockState, T> factory, Block block) {
    try {
      // The nested supplier interface is looked up by its binary name with '$'. If it cannot be
      // found, the ClassNotFoundException reaches the outer catch and becomes a RuntimeException.
      Class<?> supplierClass = Class.forName("net.minecraft.world.level.block.entity.BlockEntityType$BlockEntitySupplier");
      
      // The dynamic proxy implements the supplier interface without naming it at compile time. For
      // example, create(pos, state) on the proxy becomes factory.apply(pos, state), which calls
      // the block entity constructor passed in.
      Object supplier = Proxy.newProxyInstance(
          supplierClass.getClassLoader(),
          new Class<?>[] { supplierClass },
          (proxy, method, args) -> {
            // A proxy receives null args for no-argument methods, so the null check keeps calls
            // like hashCode() from failing on args.length.
            if (method.getName().equals("create") && args != null && args.length == 2) {
              return factory.apply((BlockPos) args[0], (BlockState) args[1]);
            }
            // Calls other than create, for example toString or hashCode, are passed on to the
            // factory lambda object itself.
            return method.invoke(factory, args);
          }
      );
      
      // The three creation routes are tried in order: the (supplier, Set, Type) constructor, the
      // (supplier, Block[]) constructor, then Builder.of. Only NoSuchMethodException moves on to
      // the next route; any other failure, such as a constructor throwing, goes straight to the
      // outer catch.
      try {
        // (BlockEntitySupplier, Set<Block> validBlocks, Type type)
        Constructor<?> ctor = BlockEntityType.class.getDeclaredConstructor(supplierClass, Set.class, Type.class);
        ctor.setAccessible(true);
        // The null third argument fills the data fixer Type slot. Set.of(block) makes this single
        // block the only valid host for the type.
        return (BlockEntityType<T>) ctor.newInstance(supplier, Set.of(block), null);
      } catch (NoSuchMethodException e) {
        // (BlockEntitySupplier, Block[] validBlocks)
        try {
          Constructor<?> ctor = BlockEntityType.class.getDeclaredConstructor(supplierClass, Block[].class);
          ctor.setAccessible(true);
          // Casting the array to Object passes it as one constructor argument, so newInstance does
          // not spread it into separate varargs elements.
          return (BlockEntityType<T>) ctor.newInstance(supplier, (Object) new Block[] { block });
        } catch (NoSuchMethodException e2) {
           // Fallback to Builder via reflection if constructor fails
           Method ofMethod = BlockEntityType.Builder.class.getDeclaredMethod("of", supplierClass, Block[].class);
           ofMethod.setAccessible(true);
           BlockEntityType.Builder<T> builder = (BlockEntityType.Builder<T>) ofMethod.invoke(null, supplier, (Object) new Block[] { block });
           // build(null) likewise passes no data fixer type.
           return builder.build(null);
        }
      }
    } catch (Exception e) {
      // Because this runs inside a registry supplier, a reflection failure surfaces during block
      // entity registration with the original cause attached.
      throw new RuntimeException("Failed to create BlockEntityType", e);
    }
  }

  // Block Entities
  public static final Supplier<BlockEntityType<DungeonCoreBlockEntity>> DUNGEON_CORE_BE = BLOCK_ENTITIES.register(
      "dungeon_core",
      () -> createBEType(DungeonCoreBlockEntity::new, DUNGEON_CORE.get())
  );

  /**
   * Each block entity type is bound to exactly one block through createBEType. The exit block gets
   * no block entity type in this class.
   */
  public static final Supplier<BlockEntityType<DungeonEntranceBlockEntity>> DUNGEON_ENTRANCE_BE = BLOCK_ENTITIES.register(
      "dungeon_entrance",
      () -> createBEType(DungeonEntranceBlockEntity::new, DUNGEON_ENTRANCE.get())
  );

  public static final Supplier<BlockEntityType<RewardChestBlockEntity>> REWARD_CHEST_BE = BLOCK_ENTITIES.register(
      "reward_chest",
      () -> createBEType(RewardChestBlockEntity::new, REWARD_CHEST.get())
  );

  public static final Supplier<BlockEntityType<DungeonSpawnerBlockEntity>> DUNGEON_SPAWNER_BE = BLOCK_ENTITIES.register(
      "dungeon_spawner",
      () -> createBEType(DungeonSpawnerBlockEntity::new, DUNGEON_SPAWNER.get())
  );

  // Menus (Containers)
  public static final Supplier<MenuType<DungeonCoreMenu>> DUNGEON_CORE_MENU = MENUS.register(
      "dungeon_core",
      () -> IMenuTypeExtension.create(DungeonCoreMenu::new)
  );

  /**
   * IMenuTypeExtension.create builds a menu type whose client-side factory also receives a network
   * buffer, so each referenced menu constructor must accept the window id, the player inventory
   * and that buffer.
   */
  public static final Supplier<MenuType<RewardChestConfigMenu>> REWARD_CHEST_MENU = MENUS.register(
      "reward_chest",
      () -> IMenuTypeExtension.create(RewardChestConfigMenu::new)
  );

  public static final Supplier<MenuType<RewardLootMenu>> REWARD_LOOT_MENU = MENUS.register(
      "reward_loot",
      () -> IMenuTypeExtension.create(RewardLootMenu::new)
  );

  /**
   * The path "dungeon_spawner" matches the block's path, which is allowed because menus live in
   * their own registry.
   */
  public static final Supplier<MenuType<SpawnerConfigMenu>> SPAWNER_MENU = MENUS.register(
      "dungeon_spawner",
      () -> IMenuTypeExtension.create(SpawnerConfigMenu::new)
  );

  /**
   * The objective editor and dungeon config menus have no matching block in this class.
   */
  public static final Supplier<MenuType<ObjectiveEditMenu>> OBJECTIVE_MENU = MENUS.register(
      "objective_edit",
      () -> IMenuTypeExtension.create(ObjectiveEditMenu::new)
  );

  public static final Supplier<MenuType<DungeonConfigMenu>> DUNGEON_CONFIG_MENU = MENUS.register(
      "dungeon_config",
      () -> IMenuTypeExtension.create(DungeonConfigMenu::new)
  );

  // Creates a CreativeModeTab.Builder via reflection, trying the no-arg builder first
  private static CreativeModeTab.Builder createTabBuilder() {
    // The no-argument builder() is tried first. Any exception from lookup or invocation, not only
    // a missing method, falls through to the two-argument form.
    try {
      // CreativeModeTab.builder() (no args)
      Method noArgsBuilder = CreativeModeTab.class.getDeclaredMethod("builder");
      noArgsBuilder.setAccessible(true);
      return (CreativeModeTab.Builder) noArgsBuilder.invoke(null);
    } catch (Exception e) {
      try {
        // CreativeModeTab.builder(Row, column)
        Method twoArgsBuilder = CreativeModeTab.class.getDeclaredMethod("builder", CreativeModeTab.Row.class, int.class);
        twoArgsBuilder.setAccessible(true);
        // Row.TOP with column 0 gives the tab a fixed slot for the case where the builder needs a
        // position.
        return (CreativeModeTab.Builder) twoArgsBuilder.invoke(null, CreativeModeTab.Row.TOP, 0);
      } catch (Exception e2) {
        // Only the second failure is kept as the cause, and the first exception is dropped.
        throw new RuntimeException("Failed to create CreativeModeTab.Builder", e2);
      }
    }
  }

  // Creative Mode Tab
  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = CREATIVE_TABS.register(
      "dungeonmod",
      () -> createTabBuilder()
          .title(Component.translatable("itemGroup.dungeonmod"))
          .icon(() -> new ItemStack(DUNGEON_CORE_ITEM.get()))
          .displayItems((parameters, output) -> {
            // The order of these accept calls is the order the items appear in the tab. Each get()
            // runs when the tab contents are built, after items are registered.
            output.accept(DUNGEON_CORE_ITEM.get());
            output.accept(DUNGEON_WAND.get());
            output.accept(DUNGEON_ENTRANCE_ITEM.get());
            output.accept(DUNGEON_EXIT_ITEM.get());
            output.accept(DUNGEON_SPAWNER_ITEM.get());
            output.accept(REWARD_CHEST_ITEM.get());
          })
          .build()
  );

  /**
   * This must be called once with the mod event bus during mod construction. Until it has run,
   * none of the registers receive registry events and the holders above stay unfilled.
   */
  public static void register(IEventBus bus) {
    BLOCKS.register(bus);
    ITEMS.register(bus);
    BLOCK_ENTITIES.register(bus);
    MENUS.register(bus);
    // The creative tab register is attached last, though its items are looked up only when its
    // displayItems callback runs.
    CREATIVE_TABS.register(bus);
  }
}
