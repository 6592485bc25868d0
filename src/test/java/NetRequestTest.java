/*
 * Runs the real request code against the local GameServer, started on a free port with card ids 3,
 * 7 and 9 and used as the HTTP proxy so the game's fixed addresses reach it. Debug mode lets
 * requests connect. The tests check the pool's reuse order, walk the version, party and code
 * requests and their effects on shared state, and check that each kind of failure ends in the same
 * dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import com.sun.net.httpserver.HttpServer;

public class NetRequestTest
{
	static int port;
	
	static int freePort() throws Exception
	{
		// Binds port 0 to get a free port, then closes it so GameServer can bind that port.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}
	
	@BeforeClass
	public static void start() throws Exception
	{
		NetRequestTest.port = freePort();
		GameServer.main(new String[] { "" + NetRequestTest.port, "3,7,9" });
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + NetRequestTest.port);
		System.setProperty("sgp.dir", Files.createTempDirectory("sgp").toString());
		System.setProperty("debug", "true");
		IMARPGAndroid.main(new String[0]);
	}
	
	@After
	public void everyRequestIsBackInThePool()
	{
		assertEquals(4, NetRequest.poolIndex);
	}
	
	@Test
	public void theRequestThatEndsFirstIsTheNextOneObtained()
	{
		NetRequest older = NetRequest.obtain(29, null);
		NetRequest newer = NetRequest.obtain(29, null);
		older.recycle();
		NetRequest next = NetRequest.obtain(29, null);
		// The pool hands back the request recycled last.
		assertSame(older, next);
		next.recycle();
		newer.recycle();
	}
	
	static void failedRun(int type)
	{
		Screen engine = new Screen();
		GameCanvas.runLoader(type, engine, true);
		assertEquals(118, engine.dialogTitle);
		assertEquals(5398, engine.dialogText);
		assertSame(GameCanvas.buttonSprites[0], engine.leftButton);
		assertSame(GameCanvas.buttonSprites[1], engine.rightButton);
	}
	
	@Test
	public void requestsSyncVersionCardsPartyAndCodeThroughTheGameServer() throws Exception
	{
		Role hero = new Role();
		hero.name = "Hero";
		GameCanvas.players = new Role[] { hero, new Role() };
		GameCanvas.players[1].name = "Ann";
		// With no homeUrl the request first GETs .../api/foward, whose answer points at the local
		// server.
		GameCanvas.homeUrl = null;
		GameCanvas.counter = 12;
		GameCanvas.runLoader(29, null, true);
		assertEquals("http://localhost:" + NetRequestTest.port + "/rpg1.shtml", GameCanvas.homeUrl);
		// GameServer echoes the posted version, so 12 comes back unchanged.
		assertEquals(12, GameCanvas.counter);
		assertEquals(3, ArrayUtil.list.size());
		assertEquals(9, ((ArrayUtil)ArrayUtil.list.elementAt(2)).id);
		
		GameCanvas.runLoader(17, null, true);
		assertTrue(GameCanvas.firstRunDone);
		assertEquals(1, GameCanvas.activeMenu.screenType);
		GameCanvas.allocateEntries();
		GameCanvas.flushEntries();
		// Selects the cards with ids 7 and 9; the next answer holds only those, so cardItems
		// becomes [7, 9] with every flag cleared.
		GameCanvas.cardItems[1].selected = true;
		GameCanvas.cardItems[2].selected = true;
		GameCanvas.runLoader(17, null, true);
		// The party is rebuilt from the answer: new Role objects with the same names.
		assertNotSame(hero, GameCanvas.players[0]);
		assertEquals("Hero", GameCanvas.players[0].name);
		assertEquals(2, GameCanvas.cardItems.length);
		assertEquals(7, GameCanvas.cardItems[0].id);
		assertFalse(GameCanvas.cardItems[0].selected || GameCanvas.cardItems[1].selected);
		
		// GameServer keeps the party this request posts and answers later party requests with it,
		// which restores the emptied slot 1.
		GameCanvas.runLoader(33, null, true);
		GameCanvas.players[1] = new Role();
		GameCanvas.cardItems[0].selected = true;
		GameCanvas.runLoader(17, null, true);
		assertEquals("Ann", GameCanvas.players[1].name);
		
		Screen engine = new Screen();
		engine.rootNode = Node2.obtain();
		engine.rootNode.start(0, 1);
		// With status 2000 and a typed code, the redeem queues a type 5 action, switches the menu
		// to screen 8, empties the input and cancels the engine's tree with status -1.
		GameCanvas.statusCode = 2000;
		GameCanvas.inputBuffer.append("CODE");
		GameCanvas.runLoader(30, engine, true);
		Node2 action = (Node2)GameCanvas.actions.lastElement();
		assertEquals(5, action.type);
		assertEquals(0, action.x);
		assertEquals(8, GameCanvas.activeMenu.screenType);
		assertEquals(0, GameCanvas.inputBuffer.length());
		assertEquals(-1, engine.rootNode.status);
	}
	
	@Test
	public void failuresEndInTheDialog() throws Exception
	{
		// Another code redeems nothing.
		GameScreen menu = GameCanvas.activeMenu;
		GameCanvas.homeUrl = "http://localhost:" + NetRequestTest.port + "/rpg1.shtml";
		// With status 1 nothing changes: same menu, the four typed chars remain, and no dialog
		// title is set.
		GameCanvas.statusCode = 1;
		GameCanvas.inputBuffer.append("CODE");
		Screen engine = new Screen();
		GameCanvas.runLoader(30, engine, true);
		assertSame(menu, GameCanvas.activeMenu);
		assertEquals(4, GameCanvas.inputBuffer.length());
		assertEquals(-1, engine.dialogTitle);
		// An answer that is not 200, and no card to send.
		HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		broken.createContext("/", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
		broken.start();
		GameCanvas.homeUrl = "http://localhost:" + broken.getAddress().getPort() + "/rpg1.shtml";
		failedRun(29);
		broken.stop(0);
		// After the first run, no entries means no card to send, so request 17 fails too.
		GameCanvas.firstRunDone = true;
		GameCanvas.cardItems = new ArrayUtil[0];
		failedRun(17);
		// The stand-in stopped: in debug mode the gateway falls back to its fixed address.
		System.setProperty("http.proxyPort", "" + freePort());
		GameCanvas.homeUrl = null;
		// With the proxy gone, homeUrl falls back to the fixed game address and the request still
		// fails.
		failedRun(29);
		assertEquals("http://game.example/rpg1.shtml", GameCanvas.homeUrl);
		System.setProperty("http.proxyPort", "" + NetRequestTest.port);
		// Debug off: nothing connects.
		GameCanvas.debugMode = false;
		GameCanvas.homeUrl = null;
		failedRun(29);
		assertEquals(null, GameCanvas.homeUrl);
		GameCanvas.debugMode = true;
	}
}
