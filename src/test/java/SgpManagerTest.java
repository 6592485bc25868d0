/*
 * Boots the game with player id player1234567890 and a fresh sgp.dir, then checks SgpManager's
 * file-backed parts. These are the player record written from the party and found again, the save
 * list with its backup-day label, and notice loading and the server-time check on the background
 * worker. It also checks routing by player id and the fallback when sgp.host is empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;
import me.gall.verdandi.APIBridge;

public class SgpManagerTest
{
	static File dir;
	
	@BeforeClass
	public static void start() throws Exception
	{
		SgpManagerTest.dir = Files.createTempDirectory("sgp").toFile();
		System.setProperty("sgp.dir", SgpManagerTest.dir.getPath());
		IMARPGAndroid.main(new String[] { "player1234567890" });
	}
	
	static void write(String name, String text) throws Exception
	{
		FileWriter writer = new FileWriter(new File(SgpManagerTest.dir, name));
		writer.write(text);
		writer.close();
	}
	
	@Test
	public void theSgpPlayerIsCreatedFromThePartyOnceThenFound() throws Exception
	{
		GameCanvas.players[0].name = "Hero";
		GameCanvas.players[0].stats[64] = 12;
		GameCanvas.players[0].stats[71] = 3;
		GameCanvas.timers[7][0] = 5;
		SgpManager.findSgpPlayer();
		Properties stored = new Properties();
		FileInputStream in = new FileInputStream(new File(SgpManagerTest.dir, "player1234567890.player"));
		stored.load(in);
		in.close();
		assertEquals("Hero", stored.getProperty("name"));
		assertEquals("12", stored.getProperty("level"));
		// stats[71] holds the type plus 1, so 3 is stored as 2.
		assertEquals("2", stored.getProperty("type"));
		// timers[7][0] = 5 is above 0, so vip is 1.
		assertEquals("1", stored.getProperty("vip"));
		GameCanvas.players[0].name = "Other";
		// With sgpPlayer cleared and the name changed, the next find reads the stored record, so
		// the name stays Hero.
		SgpManager.sgpPlayer = null;
		SgpManager.findSgpPlayer();
		assertEquals("Hero", SgpManager.sgpPlayer.properties.getProperty("name"));
	}
	
	@Test
	public void savesAreListedWithTheirBackupDay() throws Exception
	{
		write("ann.player", "customId=ann\n");
		write("bob.player", "customId=bob\n");
		write("ann.save", "Name=Ann\nLevel=7\n");
		// The file's modified time gives the day written under DATE_KEY.
		new File(SgpManagerTest.dir, "ann.save").setLastModified(new GregorianCalendar(2026, 0, 2, 10, 0).getTimeInMillis());
		ArrayList saves = SgpManager.loadAllSaves();
		// Only ann has a .save file, and one save comes back.
		assertEquals(1, saves.size());
		Properties save = (Properties)saves.get(0);
		assertEquals("Ann", save.getProperty("Name"));
		assertEquals("7", save.getProperty("Level"));
		assertEquals("2026年01月02日备份", save.getProperty(SgpManager.DATE_KEY));
	}
	
	@Test
	public void noticesAndTheTimeCheckRunOnTheWorker() throws Exception
	{
		write("announcement-2", "news");
		SgpManager.loadAnnouncement(2, true);
		// true posts the load, so the test polls for up to 3 s.
		for(int i = 0; (i < 30) && (SgpManager.announcement == null); i++)
		{
			Thread.sleep(100L);
		}
		assertEquals("news", SgpManager.announcement.getContent());
		SgpManager.loadAnnouncement(3, false);
		// With false the load runs at once, and with no announcement-3 file the result is null.
		assertNull(SgpManager.announcement);
		
		SgpManager.syncServerTime(false);
		// Against the default clock the check leaves input ready.
		assertTrue(GameCanvas.inputReady);
		SgpManager.sgpUtil = new APIBridge()
		{
			public long getCurrentTimestamp()
			{
				// Thirteen minutes ahead of the local clock; the posted check then clears
				// inputReady.
				return System.currentTimeMillis() + 13 * 60 * 1000L;
			}
		};
		SgpManager.syncServerTime(true);
		for(int i = 0; (i < 30) && GameCanvas.inputReady; i++)
		{
			Thread.sleep(100L);
		}
		assertFalse(GameCanvas.inputReady);
	}
	
	@Test
	public void routingNeedsAPlayerIdEndingInTenDigitsAndFallsBack() throws Exception
	{
		GameCanvas.playerId = "player12345";
		try
		{
			SgpManager.connectServers();
			fail();
		}
		catch(NumberFormatException e) {}
		GameCanvas.playerId = "player1234567890";
		// An empty sgp.host routes to the fixed server address with no SGP server, and notices
		// then stay null.
		System.setProperty("sgp.host", "");
		SgpManager.connectServers();
		assertEquals("http://server.example/rpg1.shtml", GameCanvas.homeUrl);
		assertNull(SgpManager.server);
		SgpManager.loadAnnouncement(2, true);
		assertNull(SgpManager.announcement);
		System.clearProperty("sgp.host");
		// Reconnects with the default host for the other tests.
		SgpManager.connectServers();
	}
}
