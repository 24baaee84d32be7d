/*
 * Drives the ObbeVia_2 plug-in through the server classes under stubs/ and checks its config
 * defaults, tree felling, regrowth and the foregen command. Each test calls start first. start
 * builds a server over a fresh temporary folder, collects every log message into messages and
 * loads the plug-in from plugin.yml, and the other helpers read the plugin, world and server
 * fields it sets. grow and cut plant a tree and break a block through the server's event path, and
 * blocks and assertTrunk inspect the world afterwards. configure edits config.yml and reloads, so
 * it only works after start.
 */
package ObbeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * The plug-in's jobs run through the Bukkit stand-in in stubs/, loaded from plugin.yml as a server does.
 */
public class ObbeViaTest
{

    /**
     * Each test gets a new empty root, so config.yml from one test never reaches another. Calling
     * start twice in one test reuses the folder, which lets the first test read back a config it
     * saved.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The logger filter fills this list, and so do commands sent with messages::add as their
     * sender, so log lines and command replies end up in one list.
     */
    private final List<String> messages = new ArrayList<String>();
    private Server server;
    private ObbeVia_2 plugin;
    private World world;

    private void start(String version, Biome biome) throws Exception
    {
        this.server = new Server(this.folder.getRoot(), version, biome);
        // The filter must be set before loadPlugin so that messages logged while the plug-in
        // enables are caught. It returns what List.add returns, which is true, so each record is
        // still logged as well as collected.
        this.server.getLogger().setFilter(r -> this.messages.add(r.getMessage()));
        this.plugin = (ObbeVia_2) this.server.loadPlugin();
        this.world = this.server.getWorld();
    }

    private void start() throws Exception
    {
        // Most tests use this older version and plains. The sideways-log test passes 1.4.7-R0.1,
        // and the regrowth test passes a swamp biome.
        start("1.2.5-R4.0", Biome.PLAINS);
    }

    // Sets keys of one section in config.yml, then reloads the plug-in as /foregen reload does
    private void configure(String section, Object... pairs)
    {
        // pairs alternate key and value, so ("leaf-remove", false) sets one key. An odd count
        // throws at pairs[i + 1], and a section missing from config.yml gives null and fails.
        for (int i = 0; i < pairs.length; i += 2)
        {
            this.plugin.getConfig().getConfigurationSection(section).set((String) pairs[i], pairs[i + 1]);
        }
        // Saving comes first so that config.yml holds the new values when the plug-in reloads.
        this.plugin.saveConfig();
        this.plugin.reload();
    }

    private void grow(int x, int z, TreeType type)
    {
        // Trees are always planted at y 64, the air just above the grass layer at 63. The trunk
        // fills y 64 to 68 and the leaves y 66 to 69. If the spot is taken, generateTree gives
        // false and the test fails here.
        assertTrue(this.world.generateTree(new Location(this.world, x, 64, z), type));
    }

    private void cut(int x, int y, int z)
    {
        // destroy runs the listeners first and then turns the block to air unless one of them
        // cancelled the event.
        this.server.destroy(new BlockBreakEvent(this.world.getBlockAt(x, y, z)));
    }

    private List<Block> blocks(int id)
    {
        List<Block> found = new ArrayList<Block>();
        // Only blocks that differ from the flat ground are scanned, so untouched grass and dirt
        // never show up; the ids used are 17 for logs and 18 for leaves.
        for (Block b : this.world.getChangedBlocks())
        {
            if (b.getTypeId() == id)
            {
                found.add(b);
            }
        }
        return found;
    }

    private void assertTrunk(int x, int from, int to, int data)
    {
        // Checks the column at z 0 only, from from to to inclusive.
        for (int y = from; y <= to; y++)
        {
            assertEquals(17, this.world.getBlockAt(x, y, 0).getTypeId());
            assertEquals(data, this.world.getBlockAt(x, y, 0).getData());
        }
    }

    @Test
    public void firstStartWritesDefaultsAndEnableFalseDisables() throws Exception
    {
        start();
        File config = new File(this.folder.getRoot(), "plugins/ObbeVia/config.yml");
        Object defaults = new Yaml().load("{enable: true, auto: {enable: false, server-alert: true, delay: 30}, treefall: "
                + "{enable: true, phisic: true, leaf-random: true, leaf-cut: true, leaf-remove: true}}");
        assertEquals(defaults, new Yaml().load(new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8")));
        // The second start reads this saved file on a new server, so the plug-in should stay
        // disabled. A cut then only breaks the base, which leaves the trunk at y 65 to 68 and
        // records nothing.
        this.plugin.getConfig().set("enable", false);
        this.plugin.saveConfig();
        start();
        assertFalse(this.plugin.isEnabled());
        grow(0, 0, TreeType.TREE);
        cut(0, 64, 0);
        assertTrunk(0, 65, 68, 0);
        assertTrue(this.plugin.TreesToRevive.isEmpty());
    }

    // Felling

    @Test
    public void cutBaseFellsTreeOntoGround() throws Exception
    {
        start();
        grow(0, 0, TreeType.TREE);
        cut(0, 64, 0);
        List<Block> logs = blocks(17);
        // The five-log trunk minus the broken base leaves 4 logs lying at y 64 along one axis.
        assertEquals(4, logs.size());
        for (Block b : logs)
        {
            assertEquals(64, b.getY());
            assertTrue(b.getX() == 0 || b.getZ() == 0);
            // One of x and z is 0, so this bounds the distance along that axis to 4.
            assertTrue(Math.abs(b.getX() + b.getZ()) <= 4);
        }
        // leaf-remove is on by default, so no leaves remain.
        assertTrue(blocks(18).isEmpty());
    }

    @Test
    public void smallGrowthOrCancelledCutOnlyBreaks() throws Exception
    {
        start();
        for (int y = 64; y < 67; y++)
        {
            // A three-log column with no leaves, set on dirt, counts as too small to fell, so only
            // the cut block goes.
            this.world.getBlockAt(5, y, 0).setTypeId(17);
        }
        this.world.getBlockAt(5, 63, 0).setTypeId(3);
        cut(5, 64, 0);
        assertTrunk(5, 65, 66, 0);
        grow(0, 0, TreeType.TREE);
        BlockBreakEvent cancelled = new BlockBreakEvent(this.world.getBlockAt(0, 64, 0));
        cancelled.setCancelled(true);
        this.server.destroy(cancelled);
        assertTrunk(0, 64, 68, 0);
        // The canopy has 65 leaves: 24 at each of y 66 and 67 (5 by 5 minus the trunk), 8 at y 68
        // (3 by 3 minus the trunk) and 9 at y 69. A cancelled cut leaves all of them in place.
        assertEquals(65, blocks(18).size());
    }

    @Test
    public void treeTouchingAnotherDoesNotFall() throws Exception
    {
        start();
        grow(0, 0, TreeType.TREE);
        // The radius-2 canopy of the tree at x 0 reaches x 2, which meets the canopy of the tree
        // at x 3, so the first tree counts as touching and does not fall.
        grow(3, 0, TreeType.TREE);
        cut(0, 64, 0);
        assertTrunk(0, 65, 68, 0);
        assertTrunk(3, 64, 68, 0);
    }

    @Test
    public void leafRandomScattersLeavesOnTheGround() throws Exception
    {
        start();
        configure("treefall", "leaf-remove", false);
        grow(0, 0, TreeType.TREE);
        cut(0, 64, 0);
        assertFalse(blocks(18).isEmpty());
        // A leaf on the base log is left hanging when the server breaks that log after the event
        for (Block b : blocks(18))
        {
            // Every leaf must rest on a block, except those in the column of the cut base.
            assertTrue(b.getRelative(0, -1, 0).getTypeId() != 0 || (b.getX() == 0 && b.getZ() == 0));
        }
    }

    @Test
    public void withoutPhysicsTreeKeepsItsShape() throws Exception
    {
        start();
        configure("treefall", "phisic", false, "leaf-remove", false, "leaf-random", false);
        grow(0, 0, TreeType.TREE);
        // Logs of another variant beside the trunk stay, where the lying trunk's second log comes at y 66
        for (int[] side : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
        {
            // These four logs replace four leaves at y 66, which is why 61 leaves of the 65
            // remain.
            this.world.getBlockAt(side[0], 66, side[1]).setTypeIdAndData(17, (byte) 1, false);
        }
        cut(0, 64, 0);
        // The leaves hanging two below the lying trunk lift it to y 66, and the other logs to y 67
        assertEquals(61, blocks(18).size());
        for (Block b : blocks(17))
        {
            // Logs of variant 0 come from the felled trunk, and those of variant 1 are the ones
            // placed beside it.
            assertEquals(b.getData() == 0 ? 67 : 66, b.getY());
        }
        assertEquals(9, blocks(17).size());
    }

    @Test
    public void newerServerSetsSidewaysBitsOnFallenLogs() throws Exception
    {
        start("1.4.7-R0.1", Biome.PLAINS);
        configure("treefall", "leaf-remove", false);
        grow(0, 0, TreeType.BIRCH);
        cut(0, 64, 0);
        for (Block b : blocks(17))
        {
            // A birch log has data 2. Lying along x (z 0) it gets 2 + 4 = 6, and lying along z it
            // gets 2 + 8 = 10.
            assertEquals(b.getZ() == 0 ? 2 + 4 : 2 + 8, b.getData());
        }
        // Scattered leaves keep the variant alone
        for (Block b : blocks(18))
        {
            assertEquals(2, b.getData());
        }
    }

    // Regrowth

    @Test
    public void cutBaseGrowsBackAfterDelayAsBiomeTree() throws Exception
    {
        start("1.2.5-R4.0", Biome.SWAMPLAND);
        // delay 1 works out to 1200 ticks: at 1199 ticks the spot is still air, and one more tick
        // regrows it.
        configure("auto", "enable", true, "delay", 1);
        grow(0, 0, TreeType.TREE);
        cut(0, 64, 0);
        // The swamp biome decides the recorded type, even though the tree was planted as TREE.
        assertEquals(TreeType.SWAMP, this.plugin.TreesToRevive.get(new Location(this.world, 0, 64, 0)));
        this.server.getScheduler().runTicks(1199);
        assertEquals(0, this.world.getBlockAt(0, 64, 0).getTypeId());
        this.server.getScheduler().runTicks(1);
        assertTrunk(0, 64, 68, 0);
    }

    @Test
    public void burnedAndCutLogsAreRecordedByTheirRules() throws Exception
    {
        start();
        grow(0, 0, TreeType.BIRCH);
        this.server.destroy(new BlockBurnEvent(this.world.getBlockAt(0, 64, 0)));
        // A burned birch is recorded as TREE, unlike a cut one, which keeps its variant when
        // regrown by foregen.
        assertEquals(TreeType.TREE, this.plugin.TreesToRevive.get(new Location(this.world, 0, 64, 0)));
        assertTrue(this.messages.contains("Tree Burned at 0 64 0"));
        this.world.getBlockAt(5, 64, 0).setTypeId(17);
        cut(5, 64, 0);
        // A lone log with no leaves is not recorded, so the map still holds only the burned tree.
        assertEquals(1, this.plugin.TreesToRevive.size());
        grow(9, 0, TreeType.TREE);
        cut(9, 64, 0);
        assertTrue(this.messages.contains("Tree cuted at 9 64 0"));
    }

    // The foregen command

    @Test
    public void foregenRegrowsCutTreeWithItsVariant() throws Exception
    {
        start();
        grow(0, 0, TreeType.BIRCH);
        cut(0, 64, 0);
        this.server.dispatchCommand(this.messages::add, "foregen");
        // Data 2 shows that the regrown tree kept the birch variant recorded at the cut.
        assertTrunk(0, 64, 68, 2);
        this.server.dispatchCommand(this.messages::add, "foregen nonsense");
        // An unknown argument makes onCommand return false, so the command replies with its usage
        // from plugin.yml, with the label filled in.
        assertTrue(this.messages.contains("/foregen [reload]"));
    }

    @Test
    public void foregenReloadReadsConfigAgain() throws Exception
    {
        start();
        this.plugin.getConfig().getConfigurationSection("treefall").set("enable", false);
        this.plugin.saveConfig();
        this.server.dispatchCommand(this.messages::add, "foregen reload");
        grow(0, 0, TreeType.TREE);
        cut(0, 64, 0);
        // Once the reload has read treefall.enable as false, the cut only breaks the base.
        assertTrunk(0, 65, 68, 0);
    }
}
