/*
 * Runs the whole start once and checks its visible results. The canvas is shown, its loop counts
 * frames, the default game and SGP addresses are set and the item table is loaded. The notice
 * written beforehand arrives through the background worker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import org.junit.Test;
import com.midp.compat.ui.Display;

public class StartTest
{
	@Test
	public void startShowsTheCanvasRunsItsLoopAndJoinsTheSgpService() throws Exception
	{
		File dir = Files.createTempDirectory("sgp").toFile();
		// main loads notice type 0, read from announcement-0 in sgp.dir.
		FileWriter notice = new FileWriter(new File(dir, "announcement-0"));
		notice.write("welcome");
		notice.close();
		System.setProperty("sgp.dir", dir.getPath());
		IMARPGAndroid.main(new String[0]);
		assertSame(IMARPGAndroid.mainCanvas, Display.getDisplay(IMARPGAndroid.instance).getCurrent());
		long frames = GameCanvas.frameCounter;
		Thread.sleep(300L);
		assertTrue(GameCanvas.frameCounter > frames);
		assertEquals("http://localhost:8090/YOUR_GAME_APP_ID/hzw1", GameCanvas.homeUrl);
		assertEquals("http://localhost:8090/YOUR_SGP_APP_ID/hzw1", SgpManager.server.getAddress());
		// The row found at width 33 starts with the id looked up.
		assertEquals(830150, GameCanvas.itemTable[GameCanvas.lookupEntry(830150, GameCanvas.itemTable, 33)]);
		// The background worker runs the notice load that the start posted.
		for(int i = 0; (i < 50) && (SgpManager.announcement == null); i++)
		{
			Thread.sleep(100L);
		}
		assertEquals("welcome", SgpManager.announcement.getContent());
	}
}
