/*
 * Keeps the SGP client state in static fields that the game shares: the client handle, the routed
 * server, the registered user, the current player, the announcement and a task dispatcher.
 * connectServers destroys the current client first, so sgpUtil must already be set. It then routes
 * with the game app id to get the game home URL, rebuilds the client through initSgpUtil and
 * routes again for the SGP server. Time sync and announcement loading return early while server is
 * null. Otherwise they either post a task to the dispatcher or call the client directly, and most
 * failures end up as null fields.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import me.gall.sgp.sdk.entity.Server;
import me.gall.sgp.sdk.entity.User;
import me.gall.sgp.sdk.entity.app.Announcement;
import me.gall.sgp.sdk.entity.app.Save;
import me.gall.sgp.sdk.entity.app.SgpPlayer;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.ISGP;

/**
 * SGP管理类
 */
public class SgpManager implements IntConstants {

    public static ISGP sgpUtil; // sgp util
    public static Server server; // sgp服务器
    public static Exception lastError;
    public static User user; // 当前用户
    public static SgpPlayer sgpPlayer; // 当前玩家
    public static ArrayList playerList; // 玩家列表
    public static boolean ready;
    public static Announcement announcement; // 最新公告
    public static TaskDispatcher dispatcher; // 后台任务分发

    // 常量
    public static final String ROLE_KEY = "Role"; // 角色数据key
    public static final String NEW_ROLE_KEY = "NewRole"; // 新角色数据key
    public static final String NAME_KEY = "Name"; // 角色名称key
    public static final String TYPE_KEY = "Type"; // 角色类型key
    public static final String LEVEL_KEY = "Level"; // 角色等级key
    public static final String DATE_KEY = "Date"; // 备份时间

    /**
     * 与sgp服务器同步时间
     *
     * @param init 是否交由后台任务执行
     */
    public static void syncServerTime(boolean init) {
        if (server == null) {
            return;
        }

        if (init) {
            dispatcher.post(new SyncTimeTask());
        } else {
            try {
                // The gap is measured in absolute milliseconds. Above 720000 ms (12 minutes) input
                // is turned off, and any failure leaves input as it was.
                long diff = Math.abs(Long.valueOf(sgpUtil.getCurrentTimestamp()).longValue() - System.currentTimeMillis());

                // 时间误差过大
                if (diff > 12 * 60 * 1000) {
                    GameCanvas.inputReady = false;
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * 获取sgpUtil和game服务器地址
     */
    public static void connectServers() throws IOException {
        // The last ten characters of playerId must be digits; a shorter or non-numeric id
        // throws before any routing starts.
        long timestamp = Long.parseLong(GameCanvas.playerId.substring(GameCanvas.playerId.length() - 10, GameCanvas.playerId.length()));

        // 获取game服地址
        sgpUtil.destroy();
        // The routing tag is built from idTo[1], so this resource needs at least two entries. If
        // it has fewer, the route call throws, which sends control to the fallback URL.
        String[] idTo = GameCanvas.loadStrings("res");
        try {
            sgpUtil = APIBridge.getSGPUtil();
            sgpUtil.init("YOUR_GAME_APP_ID", false, false);
            Server router = sgpUtil.route(GameCanvas.playerId, timestamp, null, "hzw" + idTo[1]);
            GameCanvas.homeUrl = router.getAddress();
        } catch (Throwable e) {
            // If routing fails for any reason, this fixed address is used so the game still has a
            // home URL.
            GameCanvas.homeUrl = "http://server.example/rpg1.shtml";
            e.printStackTrace();
        } finally {
            System.out.println("game分服地址：" + GameCanvas.homeUrl);
            // The game-app client is destroyed whether routing worked or not, which is why
            // initSgpUtil has to build a new one before the second route.
            sgpUtil.destroy();
        }

        // 重新创建sgpUtil
        initSgpUtil();

        // 获取sgp服地址
        try {
            // This uses the same player id, timestamp and tag, but against the client set up with
            // the SGP app id. If it fails, server stays null, and time sync and announcements then
            // do nothing.
            server = sgpUtil.route(GameCanvas.playerId, timestamp, null, "hzw" + idTo[1]);
            System.out.println("sgp分服地址：" + server.getAddress());
        } catch (Throwable e) {
            server = null;
            e.printStackTrace();
        }
    }

    /**
     * 加载最新公告
     */
    public static void loadAnnouncement(int type, boolean init) {
        if (server == null) {
            announcement = null;
            return;
        }

        if (init) {
            dispatcher.post(new AnnouncementTask(type));
        } else {
            try {
                announcement = sgpUtil.getAnnouncementByType(type);
            } catch (Throwable e) {
                announcement = null;
            }
        }
    }

    /**
     * 初始化sgp util
     */
    public static void initSgpUtil() {
        // Each call replaces the dispatcher that posting calls use.
        dispatcher = new TaskDispatcher();

        try {
            sgpUtil = APIBridge.getSGPUtil();
            sgpUtil.init("YOUR_SGP_APP_ID", false, false);
            // user is null whenever client setup or registration throws.
            user = sgpUtil.register();
        } catch (Throwable e) {
            e.printStackTrace();
            user = null;
        }
    }

    /**
     * 创建sgp玩家
     */
    public static void createSgpPlayer() {
        sgpPlayer = new SgpPlayer();
        sgpPlayer.setName(GameCanvas.players[0].name);
        sgpPlayer.setLevel(new Integer(GameCanvas.players[0].stats[64]));
        sgpPlayer.setType(String.valueOf(GameCanvas.players[0].stats[71] - 1));
        sgpPlayer.setVip(GameCanvas.timers[7][0] > 0 ? new Integer(1) : new Integer(0));
        sgpPlayer.setCustomId(GameCanvas.playerId);
        try {
            // The local object is replaced by the one the server returns, and it is set to null on
            // failure.
            sgpPlayer = sgpUtil.createPlayer(sgpPlayer);
        } catch (Throwable e) {
            sgpPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     * 从sgp上查找角色
     */
    public static void findSgpPlayer() {
        try {
            SgpPlayer[] players = sgpUtil.getAllPlayers();
            for (SgpPlayer player : players) {
                // The first player whose custom id equals playerId wins. sgpPlayer is not cleared
                // beforehand, so if it was already set, no new player is created even when nothing
                // matches.
                if (player.getCustomId().equals(GameCanvas.playerId)) {
                    sgpPlayer = player;
                    break;
                }
            }

            // 未找到则创建新角色
            if (sgpPlayer == null) {
                createSgpPlayer();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动后台任务
     */
    public static void startBackgroundTask() {
        // Each call starts a new thread.
        new Thread(new BackgroundTask()).start();
    }

    /**
     * 读取sgp存档
     *
     * @return 存档属性列表，无存档则返回空列表
     */
    public static ArrayList loadAllSaves() throws Exception {
        // Players without a save are skipped, so the list can be empty. Any download or parse
        // error reaches the caller.
        SgpPlayer[] players = sgpUtil.getAllPlayers();
        ArrayList list = new ArrayList();
        for (SgpPlayer player : players) {
            Save save = sgpUtil.download(player);
            if (save != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(sgpUtil.convertSaveToBytes(save.getContent()));
                Properties properties = new Properties();
                properties.load(stream);

                // 放入备份时间
                properties.setProperty(DATE_KEY, new SimpleDateFormat("yyyy年MM月dd日备份").format(new Date(save.getLastUploadTime().longValue())));
                list.add(properties);
                stream.close();
            }
        }
        return list;
    }
}
