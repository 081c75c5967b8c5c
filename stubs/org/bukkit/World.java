// Stand-in for the Paper API's World.
package org.bukkit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /**
     * These are fixed values, whereas Paper takes them from the world's dimension.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).<Player>map(p -> p).toList();
    }

    /**
     * Reaches every player in the world at any distance, unlike Paper.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player p : getPlayers()) {
            p.playSound(location, sound, volume, pitch);
        }
    }

    /**
     * Does nothing, unlike Paper, which sends the particles to nearby players.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    public BlockData dataAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR.createBlockData());
    }

    public void setData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), data);
        }
    }

    public List<Block> nonAirBlocks() {
        List<Block> out = new ArrayList<>();
        for (List<Integer> pos : blocks.keySet()) {
            out.add(getBlockAt(pos.get(0), pos.get(1), pos.get(2)));
        }
        out.sort(Comparator.comparingInt(Block::getX).thenComparingInt(Block::getY).thenComparingInt(Block::getZ));
        return out;
    }
}
