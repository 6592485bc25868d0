package me.gall.verdandi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import me.gall.sgp.sdk.entity.Server;
import me.gall.sgp.sdk.entity.User;
import me.gall.sgp.sdk.entity.app.Announcement;
import me.gall.sgp.sdk.entity.app.Save;
import me.gall.sgp.sdk.entity.app.SgpPlayer;

/**
 * Stand-in for the SGP service (sign-in, routing, players, cloud saves, notices). Its data are files in the folder
 * of the setting sgp.dir (default sgp): players &lt;customId&gt;.player, saves &lt;customId&gt;.save (uploaded when
 * the file was written), notices announcement-&lt;type&gt;. route answers the setting sgp.host (default
 * http://localhost:8090) + "/" + the app id + "/" + the channel, and fails when sgp.host is empty.
 */
public class APIBridge implements ISGP {

    private String appId;

    public static ISGP getSGPUtil() {
        return new APIBridge();
    }

    public void init(String appId, boolean debug, boolean verbose) {
        this.appId = appId;
    }

    public void destroy() {
        appId = null;
    }

    /**
     * Returns an empty User without contacting any server, where the real service signs the device
     * in over the network.
     */
    public User register() {
        return new User();
    }

    public Server route(String playerId, long timestamp, String zone, String channel) throws IOException {
        String host = System.getProperty("sgp.host", "http://localhost:8090");
        if (appId == null || host.length() == 0) {
            throw new IOException("no SGP server to route " + playerId);
        }
        return new Server(host + "/" + appId + "/" + channel);
    }

    /**
     * Reads this machine's clock instead of asking the SGP server for its time.
     */
    public long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public Announcement getAnnouncementByType(int type) throws IOException {
        File file = file("announcement-" + type);
        return file.exists() ? new Announcement(read(file)) : null;
    }

    public SgpPlayer createPlayer(SgpPlayer player) throws IOException {
        file("").mkdirs();
        FileOutputStream out = new FileOutputStream(file(player.getCustomId() + ".player"));
        try {
            player.properties.store(out, null);
        } finally {
            out.close();
        }
        return player;
    }

    public SgpPlayer[] getAllPlayers() throws IOException {
        ArrayList players = new ArrayList();
        File[] files = file("").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".player")) {
                SgpPlayer player = new SgpPlayer();
                FileInputStream in = new FileInputStream(files[i]);
                try {
                    player.properties.load(in);
                } finally {
                    in.close();
                }
                players.add(player);
            }
        }
        return (SgpPlayer[]) players.toArray(new SgpPlayer[players.size()]);
    }

    public Save download(SgpPlayer player) throws IOException {
        File file = file(player.getCustomId() + ".save");
        return file.exists() ? new Save(read(file), new Long(file.lastModified())) : null;
    }

    public byte[] convertSaveToBytes(String content) throws IOException {
        return content.getBytes("UTF-8");
    }

    private static File file(String name) {
        return new File(System.getProperty("sgp.dir", "sgp"), name);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
