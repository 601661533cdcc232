package engine.kit.midp.audio;

import app.resource.ResourceEntry;
import app.resource.ResourceLoader;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the music (music = true) or the sound effects of the game through the MIDP media API:
 * .mid (audio/midi) and .wav (audio/x-wav) entries of a resource pack, one track at a time. load
 * prefetches a list of entries; a name not in the list is read from the last pack loaded (/r4
 * until then) when it is first played. A paused music track goes on at resume; a paused effect is
 * dropped.
 */
public class SoundPlayer {
    private final boolean music;
    private String archive = "/r4";
    private String[] names = new String[0];
    private int[] volumes = new int[0];
    private Player[] players = new Player[0];
    private int currentIndex = -1;
    private int loops;
    // 0..100, multiplied by an entry's volume; 100 is the platform's default level.
    private int level = 100;
    private boolean wasPlaying;

    public SoundPlayer(boolean music) {
        this.music = music;
    }

    /**
     * Replaces the loaded entries with names from archive; volumes[i] scales the level of entry i.
     */
    public void load(String archive, String[] names, int[] volumes) {
        for (int i = 0; i < players.length; ++i) {
            if (players[i] != null) {
                players[i].close();
            }
        }
        this.archive = archive;
        this.names = names;
        this.volumes = volumes;
        players = new Player[names.length];
        currentIndex = -1;
        wasPlaying = false;
        for (int i = 0; i < names.length; ++i) {
            players[i] = createPlayer(i);
        }
    }

    private Player createPlayer(int index) {
        String name = names[index];
        try {
            ResourceEntry entry = new ResourceLoader(archive).getEntry(name);
            Player player = Manager.createPlayer(new ByteArrayInputStream(entry.getBytes()), name.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
            player.realize();
            player.prefetch();
            applyVolume(player, index);
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void applyVolume(Player player, int index) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(Math.max(0, Math.min(100, level * volumes[index])));
        }
    }

    /**
     * loops: -1 plays until stopped, n plays n times.
     */
    public void play(String name, int loops) {
        int index = names.length - 1;
        while (index >= 0 && !names[index].equals(name)) {
            --index;
        }
        if (index < 0) {
            index = add(name);
        }
        start(index, loops);
    }

    /**
     * Plays the packed name from archive, which later unloaded names are read from too.
     */
    public void playLayered(String archive, String name, int loops) {
        this.archive = archive;
        play(name, loops);
    }

    /**
     * Plays entry index again with the loop count of the last play; -1 is the current entry.
     */
    public void playIndex(int index) {
        if (index < 0) {
            index = currentIndex;
        }
        if (index >= 0) {
            start(index, loops);
        }
    }

    private int add(String name) {
        int count = names.length;
        String[] newNames = new String[count + 1];
        int[] newVolumes = new int[count + 1];
        Player[] newPlayers = new Player[count + 1];
        System.arraycopy(names, 0, newNames, 0, count);
        System.arraycopy(volumes, 0, newVolumes, 0, count);
        System.arraycopy(players, 0, newPlayers, 0, count);
        newNames[count] = name;
        newVolumes[count] = 1;
        names = newNames;
        volumes = newVolumes;
        players = newPlayers;
        players[count] = createPlayer(count);
        return count;
    }

    private void start(int index, int loops) {
        Player current = currentPlayer();
        try {
            if (current != null && current.getState() == Player.STARTED) {
                current.stop();
            }
            currentIndex = index;
            this.loops = loops;
            wasPlaying = false;
            Player player = players[index];
            if (player != null) {
                player.setLoopCount(loops);
                player.setMediaTime(0);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Player currentPlayer() {
        return currentIndex >= 0 ? players[currentIndex] : null;
    }

    public void pause() {
        Player player = currentPlayer();
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
                wasPlaying = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        Player player = currentPlayer();
        if (music && wasPlaying && player != null) {
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wasPlaying = false;
    }

    /**
     * 0..100; 0 or below is silent.
     */
    public void setVolume(int level) {
        this.level = level;
        for (int i = 0; i < players.length; ++i) {
            if (players[i] != null) {
                applyVolume(players[i], i);
            }
        }
    }

    public boolean isIdle() {
        Player player = currentPlayer();
        return player == null || player.getState() != Player.STARTED;
    }

    public String getCurrent() {
        return currentIndex >= 0 ? names[currentIndex] : null;
    }
}
