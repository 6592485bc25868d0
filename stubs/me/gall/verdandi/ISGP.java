package me.gall.verdandi;

import java.io.IOException;

import me.gall.sgp.sdk.entity.Server;
import me.gall.sgp.sdk.entity.User;
import me.gall.sgp.sdk.entity.app.Announcement;
import me.gall.sgp.sdk.entity.app.Save;
import me.gall.sgp.sdk.entity.app.SgpPlayer;

/**
 * Stand-in for the SGP service's client: what the game asks of it.
 */
public interface ISGP {

    void init(String appId, boolean debug, boolean verbose);

    void destroy();

    User register();

    Server route(String playerId, long timestamp, String zone, String channel) throws IOException;

    long getCurrentTimestamp();

    Announcement getAnnouncementByType(int type) throws IOException;

    SgpPlayer createPlayer(SgpPlayer player) throws IOException;

    SgpPlayer[] getAllPlayers() throws IOException;

    Save download(SgpPlayer player) throws IOException;

    byte[] convertSaveToBytes(String content) throws IOException;
}
