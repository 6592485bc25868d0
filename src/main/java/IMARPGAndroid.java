import java.io.IOException;
import com.midp.compat.ui.Display;

/**
 * The start: sets up the game's pools and tables, shows the main canvas, runs its loop and joins the SGP service.
 */
public class IMARPGAndroid implements IntConstants
{
	static IMARPGAndroid instance;
	static GameCanvas mainCanvas;
	
	public static void main(String[] args) throws IOException
	{
		IMARPGAndroid.instance = new IMARPGAndroid();
		// Off by default: then no request connects.
		GameCanvas.debugMode = Boolean.getBoolean("debug");
		// SgpManager.connectServers() reads the last ten characters as digits.
		GameCanvas.playerId = (args.length > 0) ? args[0] : ("p" + (System.currentTimeMillis() / 1000L));
		NetRequest.initPool();
		Node2.initPool();
		String[] values = String.join(",", GameCanvas.loadStrings("items")).split(",");
		GameCanvas.itemTable = new int[values.length];
		for(int i = 0; i < values.length; i++)
		{
			GameCanvas.itemTable[i] = Integer.parseInt(values[i].trim());
		}
		IMARPGAndroid.mainCanvas = new GameCanvas();
		Display.getDisplay(IMARPGAndroid.instance).setCurrent(IMARPGAndroid.mainCanvas);
		new Thread(IMARPGAndroid.mainCanvas).start();
		SgpManager.initSgpUtil();
		SgpManager.connectServers();
		SgpManager.startBackgroundTask();
		SgpManager.syncServerTime(true);
		SgpManager.loadAnnouncement(0, true);
	}
}
