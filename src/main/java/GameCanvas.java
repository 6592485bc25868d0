/*
 * Runs the game loop on its own thread and holds the game's shared static state: the party, card
 * entries, timers, input text and flags. Each frame counts up frameCounter, steps the current
 * engine, and steps every queued action node, dropping the finished ones. It then stops the active
 * menu once that menu has idled too long, repaints and sleeps 50 ms. Card entries need
 * allocateEntries, then flushEntries, before clearTables. The node handlers at the end either hold
 * a node in dispatch while its timer runs or end it after its duration.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import com.midp.compat.media.Player;
import com.midp.compat.ui.BaseCanvas;
import com.midp.compat.ui.Graphics;
import com.midp.compat.ui.Image;

/**
 * The main canvas: its thread runs the game loop, and it holds the game's shared state.
 */
public class GameCanvas extends BaseCanvas implements Runnable, IntConstants
{
	static GameScreen activeMenu;
	static boolean inputLocked = false;
	static boolean dialogOpen = false;
	static boolean awaitingInput = false;
	static boolean aborted = false;
	static boolean inputReady = true;
	static boolean firstRunDone = false;
	static boolean debugMode = false;
	static volatile long frameCounter = 0L;
	static String homeUrl;
	static String playerId;
	static String statusText;
	static String responseMessage;
	static int counter;
	static int statusCode;
	/**
	 * Starts with one empty Role so slot 0 exists before any answer; Dispatcher.parse writes
	 * players[first + i] and throws if the array is too short.
	 */
	static Role[] players = { new Role() };
	/**
	 * Null until allocateEntries runs; clearTables called before that throws NullPointerException.
	 */
	static ArrayUtil[] cardItems;
	static int[] itemTable;
	static StringBuffer inputBuffer = new StringBuffer();
	static Sprite[] buttonSprites;
	// timers[7][0] > 0 means VIP.
	static int[][] timers = new int[8][1];
	static Player endClip = new Player("end");
	// Actions queued by queueAction(), stepped by the main loop.
	static Vector actions = new Vector();
	Player music = new Player("music");
	
	public GameCanvas() throws IOException
	{
		Image image = Image.createImage("/button");
		// Both sprites share one image and one frame; NetRequestTest expects failure dialogs to
		// take [0] as the left button and [1] as the right.
		GameCanvas.buttonSprites = new Sprite[] { new Sprite(1, 1, 0, image, true), new Sprite(1, 1, 0, image, true) };
	}
	
	/**
	 * The main loop, about 20 frames a second.
	 */
	public void run()
	{
		while(true)
		{
			GameCanvas.frameCounter++;
			// Read once into a local, so another thread swapping the static between the check and
			// the call cannot leave it null.
			Screen engine = GameScreen.currentEngine;
			if(engine != null)
			{
				engine.update();
			}
			// Runs backwards so removeElementAt(i) only shifts nodes already visited this frame.
			for(int i = GameCanvas.actions.size() - 1; i >= 0; i--)
			{
				Node2 node = (Node2)GameCanvas.actions.elementAt(i);
				if(node.update() == true)
				{
					// Recycled before removal; Node2Test checks that Node2.poolIndex is back at
					// its start once nodes are recycled.
					node.recycle();
					GameCanvas.actions.removeElementAt(i);
				}
			}
			GameScreen menu = GameCanvas.activeMenu;
			if((menu != null) && (menu.running == true) && menu.isIdleTooLong())
			{
				menu.stop();
			}
			repaint();
			try
			{
				// 50 ms plus the frame's own work, so a little under 20 frames a second.
				Thread.sleep(50L);
			}
			catch(InterruptedException ie) {}
		}
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 320, 480);
	}
	
	static String readBody(DataInputStream dis, int type) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int count;
		// Reads to the end of the stream in 1024-byte chunks; decoding once at the end keeps a
		// UTF-8 character that is split across chunks whole.
		while((count = dis.read(chunk)) != -1)
		{
			bytes.write(chunk, 0, count);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}
	
	static void resumeAudio(GameCanvas canvas)
	{
		canvas.music.start();
	}
	
	static void playEndClip()
	{
		GameCanvas.endClip.start();
	}
	
	static void allocateEntries()
	{
		// Sized to the list as it is now; if the list grows before flushEntries, Vector.copyInto
		// throws IndexOutOfBoundsException.
		GameCanvas.cardItems = new ArrayUtil[ArrayUtil.list.size()];
	}
	
	static void flushEntries()
	{
		// Copies references, so setting selected through cardItems marks the same cards held in
		// ArrayUtil.list.
		ArrayUtil.list.copyInto(GameCanvas.cardItems);
	}
	
	static void clearTables()
	{
		for(int i = 0; i < GameCanvas.cardItems.length; i++)
		{
			GameCanvas.cardItems[i].selected = false;
		}
	}
	
	/**
	 * A body as the server would send it, holding the local character of that slot.
	 */
	static String findCharacterSlot(int slot, int type)
	{
		// For a slot named Hero this gives {"obj":[{"name":"Hero","stats":[72 ints]}]}, the shape
		// Dispatcher.parse reads back.
		return "{\"obj\":" + Dispatcher.serialize(new Role[] { GameCanvas.players[slot] }) + "}";
	}
	
	static void startBattle(boolean restoreAudio, int mode)
	{
		GameCanvas.activeMenu = new GameScreen(mode, 0, restoreAudio, new Screen());
		GameCanvas.activeMenu.resetTimer();
		GameCanvas.activeMenu.start();
	}
	
	/**
	 * table holds rows of width ints, the first of each its id; returns the offset of the row of id, or -1.
	 */
	static int lookupEntry(int id, int[] table, int width)
	{
		// Stops before a partial last row: with width 33 and 70 ints it tries offsets 0 and 33,
		// since 66 + 33 > 70.
		for(int i = 0; i + width <= table.length; i += width)
		{
			if(table[i] == id)
			{
				return i;
			}
		}
		return -1;
	}
	
	static void queueAction(int entry, int type, int target, int[] args)
	{
		Node2 node = Node2.obtain();
		node.start(type, 0);
		// Following Node2Test's helper, the second and third arguments are duration and timer,
		// both 0 here.
		node.setParams(entry, 0, 0, target, 1);
		node.buffer = args;
		GameCanvas.actions.addElement(node);
	}
	
	/**
	 * With wait the request runs on the calling thread, else on a new one.
	 */
	static void runLoader(int type, Screen engine, boolean wait)
	{
		NetRequest request = NetRequest.obtain(type, engine);
		if(wait == true)
		{
			// With wait the caller blocks until the request ends, which the tests rely on to
			// assert right after the call.
			request.run();
		}
		else
		{
			new Thread(request).start();
		}
	}
	
	/**
	 * The lines of the UTF-8 resource /name.
	 */
	static String[] loadStrings(String name) throws IOException
	{
		// A missing resource gives a null stream, and the InputStreamReader constructor then
		// throws NullPointerException.
		BufferedReader reader = new BufferedReader(new InputStreamReader(GameCanvas.class.getResourceAsStream("/" + name), "UTF-8"));
		Vector lines = new Vector();
		String line;
		while((line = reader.readLine()) != null)
		{
			lines.addElement(line);
		}
		reader.close();
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	/**
	 * A dispatch handler holds its node in dispatch while its timer counts down to 0.
	 */
	private static void holdDispatch(Node2 node)
	{
		// With timer 2, the first two calls set status 1 and count the timer down to 0; later
		// calls leave status alone.
		if(node.timer > 0)
		{
			node.timer--;
			node.status = 1;
		}
	}
	
	/**
	 * A run handler ends its node once it has run duration ticks.
	 */
	private static void endRun(Node2 node)
	{
		// This method never changes ticks; with duration 0 the node ends on its first call.
		if(node.ticks >= node.duration)
		{
			node.status = 3;
		}
	}
	
	// The handlers draw for screens that lie outside this program; they keep their node's timing.
	
	static void copyPacket(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void renderLayers(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawHeader(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawLayers(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void applyState(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void copyStateToCommands(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void beginBlock(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawScreen(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawMenu(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void applyDamage(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawEffects(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void clearScreen(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawOverlay(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawHighlight(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawPanel(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawHud(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	static void drawBackdrop(Node2 node)
	{
		GameCanvas.holdDispatch(node);
	}
	
	/**
	 * From here on the handlers end their node by duration instead of holding it by timer.
	 */
	static void renderState(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void checkStatus(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void checkItemsReady(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void drawFrame(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void runBlock(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void markBlocked(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void drawSprites(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void runLabel(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void drawPanelFrame(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void checkPacket(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void checkSpritesReady(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void drawButtons(Node2 node)
	{
		GameCanvas.endRun(node);
	}
	
	static void drawTiles(Node2 node)
	{
		GameCanvas.endRun(node);
	}
}
