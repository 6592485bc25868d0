/*
 * Shows a looping loading sprite while a menu runs, with screen state kept in static fields shared
 * by all instances. Each constructor ends in the four-argument one; start() hands the display and
 * a new thread to GameCanvas.activeMenu, and stop() may record a pause, relocks input and restores
 * the main canvas. Idle checks measure from the last resetTimer() call.
 */
import com.midp.compat.ui.BaseCanvas;
import com.midp.compat.ui.Display;
import com.midp.compat.ui.Graphics;

public class GameScreen extends BaseCanvas implements Runnable, IntConstants
{
	public final static int STATE_UNSET = -1;
	public final static int STATE_STARTED = 0;
	public final static int STATE_RUNNING = 1;
	public final static int STATE_PAUSED = 2;
	public final static int STATE_ENDED = 3;
	static Screen currentEngine;
	/**
	 * Static, so every GameScreen reads and writes one state; it stays unset until start() or
	 * setState() runs.
	 */
	static int screenState = STATE_UNSET;
	boolean running = false;
	Graphics graphics = null;
	int screenType = -1;
	long lastTime = 0L;
	long lastCheck = 0L;
	boolean timedOut = false;
	int screenId = 0;
	boolean restoreAudio = false;
	Thread thread = null;
	Display pending = null;
	
	public GameScreen(int screenType)
	{
		this(screenType, null);
	}
	
	public GameScreen(int screenType, int screenId, boolean restoreAudio)
	{
		this(screenType, screenId, restoreAudio, null);
	}
	
	public GameScreen(int screenType, int screenId, boolean restoreAudio, Screen engine)
	{
		this.screenType = screenType;
		this.screenId = screenId;
		this.restoreAudio = restoreAudio;
		// Unlocks input for the new screen and replaces any engine left by an earlier screen.
		GameCanvas.inputLocked = false;
		GameCanvas.dialogOpen = true;
		GameScreen.currentEngine = engine;
	}
	
	public GameScreen(int screenType, Screen engine)
	{
		this(screenType, 0, false, engine);
	}
	
	public void render(Graphics g)
	{
		g.setClip(0, 0, 320, 480);
		NetRequest.loadingSprite.nextFrame();
		NetRequest.loadingSprite.draw(g, 0, 0);
	}
	
	public void setState(int state)
	{
		GameScreen.screenState = state;
	}
	
	public boolean hasElapsed(int val)
	{
		this.lastCheck = System.currentTimeMillis();
		// Strictly greater: with lastTime 1000 and now 11001, 10001 > 10000 gives true; at exactly
		// 11000 it stays false.
		this.timedOut = ((this.lastCheck - this.lastTime) > val);
		return this.timedOut;
	}
	
	public void start()
	{
		GameCanvas.awaitingInput = true;
		this.running = true;
		NetRequest.loadingSprite.setFrame(this.screenId);
		NetRequest.loadingSprite.setPosition(160, 240);
		if(this.restoreAudio == true)
		{
			GameCanvas.resumeAudio(IMARPGAndroid.mainCanvas);
		}
		Display.getDisplay(IMARPGAndroid.instance).setCurrent(GameCanvas.activeMenu);
		// The thread runs activeMenu's run(), not this object's.
		this.thread = new Thread(GameCanvas.activeMenu);
		this.thread.start();
		GameScreen.screenState = STATE_STARTED;
	}
	
	public void stop()
	{
		// An abort skips the pause mark and is consumed here, so it affects only one stop().
		if((isFinished() == false) && (GameCanvas.aborted == false))
		{
			setState(STATE_PAUSED);
		}
		if(GameCanvas.aborted == true)
		{
			GameCanvas.aborted = false;
		}
		this.running = false;
		GameCanvas.inputLocked = true;
		GameScreen.currentEngine = null;
		Display.getDisplay(IMARPGAndroid.instance).setCurrent(IMARPGAndroid.mainCanvas);
	}
	
	public void paint(Graphics g)
	{
		this.graphics = g;
		if(this.graphics != null)
		{
			render(this.graphics);
		}
	}
	
	public void run()
	{
		while(this.running == true)
		{
			try
			{
				repaint();
				serviceRepaints();
				GameScreen.screenState = STATE_RUNNING;
				Thread.sleep(100L);
			}
			catch(Exception ex) {}
		}
		if(isActive())
		{
			stop();
		}
		long mark = GameCanvas.frameCounter;
		// Waits until the canvas has advanced three frames before accepting input again.
		while(GameCanvas.frameCounter - mark < 3L)
		{
			Thread.yield();
		}
		GameCanvas.awaitingInput = false;
	}
	
	public int getState()
	{
		return GameScreen.screenState;
	}
	
	public boolean isActive()
	{
		// Exactly the negation of isFinished(): unset, started and running all count as active.
		return ((GameScreen.screenState != STATE_PAUSED) && (GameScreen.screenState != STATE_ENDED));
	}
	
	boolean isFinished()
	{
		return ((GameScreen.screenState == STATE_ENDED) || (GameScreen.screenState == STATE_PAUSED));
	}
	
	public boolean isIdleTooLong()
	{
		return hasElapsed(10000);
	}
	
	public void resetTimer()
	{
		this.lastTime = System.currentTimeMillis();
		this.lastCheck = this.lastTime;
	}
}
