/*
 * Runs the game's HTTP calls using a stack of five reusable request objects. obtain() pops one and
 * tags it with a request type and optional engine; run() shows a waiting dialog, then either fails
 * at once or sends, reads and dispatches by type. Each path through run() ends in recycle(), which
 * closes the connection and pushes the object back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import com.midp.compat.ui.Image;

final class NetRequest implements Runnable, IntConstants
{
	static final int POOL_SIZE = 5;
	static Sprite loadingSprite;
	static Image loadingImage;
	static NetRequest[] pool;
	/**
	 * Starts at POOL_SIZE - 1. obtain() hands out pool[poolIndex] and moves down; recycle() moves
	 * back up and puts the returned request in that slot.
	 */
	static int poolIndex = 4;
	int responseCode;
	int requestType;
	Screen engine;
	com.midp.compat.net.HttpConnection connection;
	String responseBody;
	
	static void initPool()
	{
		try
		{
			NetRequest.loadingImage = Image.createImage("/loading");
			NetRequest.loadingSprite = new Sprite(7, 7, 0, NetRequest.loadingImage, true);
			NetRequest.loadingSprite.setPosition(160, 240);
		}
		catch(IOException ioe) {}
		NetRequest.pool = new NetRequest[POOL_SIZE];
		for(int i = 0; i < POOL_SIZE; i++)
		{
			NetRequest.pool[i] = new NetRequest();
		}
	}
	
	/**
	 * Pops from the top: fresh, the first call returns pool[4] and leaves poolIndex at 3; at most
	 * POOL_SIZE requests can be out at once.
	 */
	static NetRequest obtain(int requestType, Screen engine)
	{
		NetRequest req = NetRequest.pool[NetRequest.poolIndex];
		req.requestType = requestType;
		req.engine = engine;
		NetRequest.poolIndex -= 1;
		return req;
	}
	
	// closes the connection and hands this request back to the pool
	void recycle()
	{
		this.requestType = -1;
		try
		{
			if(this.connection != null)
			{
				this.connection.close();
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		this.connection = null;
		this.responseCode = 0;
		this.responseBody = null;
		this.engine = null;
		// Increments before storing, so the object lands in the slot obtain() just vacated: from
		// poolIndex 3 it goes back to pool[4].
		NetRequest.poolIndex += 1;
		NetRequest.pool[NetRequest.poolIndex] = this;
	}
	
	/**
	 * Builds a form-encoded body of key=value pairs joined by '&' for the POST types, then opens
	 * the connection; nothing is read here, so readResponse() must follow on the same object.
	 */
	void sendRequest() throws IOException
	{
		String requestUrl = "";
		String requestBody = "";
		switch(this.requestType)
		{
			case 33:
				requestUrl = GameCanvas.homeUrl;
				requestBody = requestBody + "id=101" + "&pd=" + GameCanvas.playerId;
				requestBody = requestBody + "&obj=" + Dispatcher.serialize(GameCanvas.players);
				requestBody = requestBody + "&tid=" + Long.toString(System.currentTimeMillis() / 1000L);
				break;
			case 17:
				StringBuffer sb = new StringBuffer();
				// Before the first run completes every id in ArrayUtil.list is sent; afterwards
				// only the selected card items.
				if(!GameCanvas.firstRunDone)
				{
					for(int i = 0; i < ArrayUtil.list.size(); i++)
					{
						sb.append(((ArrayUtil)ArrayUtil.list.elementAt(i)).id + ",");
					}
				}
				else
				{
					for(int i = 0; i < GameCanvas.cardItems.length; i++)
					{
						if(GameCanvas.cardItems[i].selected == true)
						{
							sb.append(GameCanvas.cardItems[i].id + ",");
						}
					}
				}
				// Drops the trailing comma: ids 4 and 9 give "4,9," and then "4,9".
				sb.deleteCharAt(sb.length() - 1);
				requestUrl = GameCanvas.homeUrl;
				requestBody = requestBody + "id=122" + "&pd=" + GameCanvas.playerId;
				requestBody = requestBody + "&obj=" + Dispatcher.serialize(GameCanvas.players);
				requestBody = requestBody + "&cid=" + sb;
				break;
			case 29:
				requestUrl = GameCanvas.homeUrl;
				requestBody = requestBody + "id=180" + "&pd=" + GameCanvas.playerId;
				requestBody = requestBody + "&ver=" + GameCanvas.counter;
				break;
			case 30:
				requestUrl = GameCanvas.homeUrl;
				requestBody = requestBody + "id=181" + "&pd=" + GameCanvas.playerId;
				requestBody = requestBody + "&cid=" + GameCanvas.statusCode;
				requestBody = requestBody + "&con=" + GameCanvas.statusText;
				break;
			case 32:
				requestUrl = "http://gateway.example/api/foward?pid=" + GameCanvas.playerId + "&app=" + "YOUR_APP_ID";
		}
		this.connection = (com.midp.compat.net.HttpConnection)com.midp.compat.net.Connector.open(requestUrl, 3, true);
		switch(this.requestType)
		{
		// GET types send no body, so requestBody is ignored for them; every other type posts it as
		// UTF-8.
		case 32:
		case 8:
			this.connection.setRequestMethod("GET");
			break;
		default:
			this.connection.setRequestMethod("POST");
			DataOutputStream dos = this.connection.openDataOutputStream();
			dos.write(requestBody.getBytes("UTF-8"));
			dos.flush();
			dos.close();
		}
	}
	
	void readResponse() throws IOException
	{
		this.responseCode = this.connection.getResponseCode();
		// Only a 200 reply is read and dispatched; any other status goes straight to
		// handleFailure().
		if(this.responseCode == 200)
		{
			GameCanvas.responseMessage = this.connection.getResponseMessage();
			DataInputStream dis = this.connection.openDataInputStream();
			this.responseBody = GameCanvas.readBody(dis, this.requestType);
			dis.close();
			handleResponse();
		}
		else
		{
			handleFailure();
		}
	}
	
	void handleResponse()
	{
		// With a blocking engine the parse waits until another thread notifies that engine.
		if((this.engine != null) && (this.engine.blocking == true))
		{
			waitForEngine();
		}
		switch(this.requestType)
		{
		case 1:
			Dispatcher.parse(this.responseBody, 0);
			GameCanvas.playEndClip();
			break;
		case 2:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 3:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 4:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 5:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 6:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 7:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 8:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 9:
			Dispatcher.parse(this.responseBody, 0);
			GameCanvas.allocateEntries();
			GameCanvas.flushEntries();
			GameCanvas.clearTables();
			break;
		case 10:
		case 11:
			// An empty object reply is replaced by a slot built for the type: 0 for type 10 and 1
			// for type 11.
			if(this.responseBody.equals("{}"))
			{
				this.responseBody = GameCanvas.findCharacterSlot(this.requestType - 10, this.requestType);
			}
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 12:
		case 13:
		case 15:
		case 16:
		case 21:
		case 22:
		case 27:
		default:
			break;
		case 14:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 17:
			// On the first reply firstRunDone is only flipped and a battle started, without
			// parsing; later replies are parsed unless empty.
			if((!(this.responseBody.equals("{}"))) && (GameCanvas.firstRunDone == true))
			{
				Dispatcher.parse(this.responseBody, 0);
				GameCanvas.allocateEntries();
				GameCanvas.flushEntries();
				GameCanvas.clearTables();
			}
			if(GameCanvas.firstRunDone == false)
			{
				GameCanvas.firstRunDone = true;
				GameCanvas.startBattle(true, 1);
			}
			break;
		case 18:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 19:
			if(!(this.responseBody.equals("{}")))
			{
				Dispatcher.parse(this.responseBody, 0);
			}
			break;
		case 20:
		case 31:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 29:
			Dispatcher.parse(this.responseBody, 0);
			
			break;
		case 30:
			// Acts only when the stored status code is 2000, and then needs a non-null engine
			// because it clears the root node's status.
			if(2000 == GameCanvas.statusCode)
			{
				GameCanvas.queueAction(GameCanvas.lookupEntry(830150, GameCanvas.itemTable, 33), 5, -1, null);
				
				GameCanvas.startBattle(true, 8);
				GameCanvas.inputBuffer = new StringBuffer();
				this.engine.rootNode.status = -1;
			}
			break;
		case 32:
			Dispatcher.parse(this.responseBody, 0);
		}
	}
	
	void handleFailure()
	{
		// In debug mode a failed type 32 lookup sets homeUrl to the fixed fallback page unless it
		// already holds it.
		if((this.requestType == 32) && ((GameCanvas.homeUrl == null) || (!(GameCanvas.homeUrl.equals("http://game.example/rpg1.shtml")))))
		{
			if(GameCanvas.debugMode == true)
			{
				GameCanvas.homeUrl = "http://game.example/rpg1.shtml";
			}
		}
		if(this.engine != null)
		{
			if(this.engine.blocking == true)
			{
				waitForEngine();
			}
			this.engine.setDialog(118, 5398);
			this.engine.setButtons(-1, GameCanvas.buttonSprites[0], GameCanvas.buttonSprites[1]);
		}
	}
	
	void waitForEngine()
	{
		synchronized(this.engine)
		{
			try
			{
				// Set while holding the engine's monitor, then wait() releases it until a notify;
				// an interrupt is swallowed, so the method returns either way.
				this.engine.waitFlag = 1;
				this.engine.wait();
			}
			catch(InterruptedException ie) {}
		}
	}
	
	public void run()
	{
		if(this.engine != null)
		{
			this.engine.showDialog(119);
			this.engine.refresh();
		}
		// Outside debug mode no connection is made: the request is reported as failed and returned
		// to the pool.
		if(!GameCanvas.debugMode)
		{
			handleFailure();
			recycle();
		}
		else
		{
			// Without a home URL any type except 32 first runs the type 32 loader, and gives up if
			// that still leaves homeUrl null.
			if((GameCanvas.homeUrl == null) && ((this.requestType != 32)))
			{
				GameCanvas.runLoader(32, null, true);
				if(GameCanvas.homeUrl == null)
				{
					handleFailure();
					recycle();
					return;
				}
			}
			try
			{
				sendRequest();
				readResponse();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				handleFailure();
			}
			finally
			{
				recycle();
			}
		}
	}
}
