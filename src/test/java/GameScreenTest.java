/*
 * Boots the game once with a fresh sgp.dir, then drives GameCanvas.startBattle. The first test
 * checks that the battle screen shows with music playing and an animating loading sprite, and that
 * the main loop's idle check later stops it and puts the canvas back. The second checks how stop
 * uses GameCanvas.aborted and leaves an ended state alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import com.midp.compat.ui.Display;

public class GameScreenTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// A new temp directory keeps files from earlier runs out of the player and notice files
		// SgpManager reads.
		System.setProperty("sgp.dir", Files.createTempDirectory("sgp").toString());
		IMARPGAndroid.main(new String[0]);
	}
	
	@Test
	public void startBattleShowsTheLoadingScreenUntilTheMainLoopClosesIt() throws Exception
	{
		GameCanvas.startBattle(true, 1);
		GameScreen menu = GameCanvas.activeMenu;
		assertSame(menu, Display.getDisplay(IMARPGAndroid.instance).getCurrent());
		assertTrue(IMARPGAndroid.mainCanvas.music.playing);
		int frame = NetRequest.loadingSprite.frame;
		// About five main-loop frames.
		Thread.sleep(250L);
		assertNotEquals(frame, NetRequest.loadingSprite.frame);
		// After 8 s the menu still runs; the join gives the idle stop up to 4 s more to end its
		// thread.
		Thread.sleep(8000L);
		assertTrue(menu.running);
		menu.thread.join(4000L);
		assertSame(IMARPGAndroid.mainCanvas, Display.getDisplay(IMARPGAndroid.instance).getCurrent());
		assertEquals(GameScreen.STATE_PAUSED, menu.getState());
		assertFalse(GameCanvas.awaitingInput);
		assertNull(GameScreen.currentEngine);
	}
	
	@Test
	public void stopUsesUpAnAbortOnceAndKeepsAnEndedState() throws Exception
	{
		GameCanvas.startBattle(false, 2);
		GameScreen menu = GameCanvas.activeMenu;
		Thread.sleep(200L);
		// Set just before stop, which the following asserts show it clears.
		GameCanvas.aborted = true;
		menu.stop();
		assertFalse(GameCanvas.aborted);
		assertTrue(GameCanvas.inputLocked);
		assertEquals(GameScreen.STATE_RUNNING, menu.getState());
		// The thread's own stop then pauses it, and it holds awaitingInput for three more frames.
		menu.thread.join(2000L);
		assertEquals(GameScreen.STATE_PAUSED, menu.getState());
		assertFalse(GameCanvas.awaitingInput);
		menu.setState(GameScreen.STATE_ENDED);
		menu.stop();
		assertEquals(GameScreen.STATE_ENDED, menu.getState());
	}
}
