/*
 * Checks Node2 trees and how Screen steps them. The first test steps a tree by hand and records
 * each node's status only when it changes, so each string lists the states a node went through. It
 * also checks the pool count after recycling and that a node with interval 1 stays at status 0.
 * The second runs a tree inside a live battle engine and checks that a request given that engine
 * waits until the tree ends, and that a tree cancelled with status -1 is dropped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class Node2Test
{
	@BeforeClass
	public static void start() throws Exception
	{
		System.setProperty("sgp.dir", Files.createTempDirectory("sgp").toString());
		IMARPGAndroid.main(new String[0]);
	}
	
	static Node2 node(int type, int duration, int timer)
	{
		Node2 node = Node2.obtain();
		node.start(type, 0);
		node.setParams(0, duration, timer, 0, 0);
		return node;
	}
	
	/** A type 1 root over a type 9 child (timer 2) and a type 16 child (duration 2). */
	static Node2 tree(int firstDuration)
	{
		Node2 root = node(1, 0, 0);
		root.addChild(node(9, firstDuration, 2));
		root.addChild(node(16, 2, 0));
		return root;
	}
	
	static void waitForTreeEnd(Screen engine) throws Exception
	{
		// Gives up after 300 polls of 20 ms, about 6 s.
		for(int i = 0; (i < 300) && (engine.rootNode != null); i++)
		{
			Thread.sleep(20L);
		}
	}
	
	@Test
	public void aTreeRunsEachNodeThroughItsStatesToItsEnd()
	{
		int pool = Node2.poolIndex;
		Node2 root = tree(3);
		StringBuffer[] seen = { new StringBuffer("0"), new StringBuffer("0"), new StringBuffer("0") };
		Node2[] nodes = { root, root.children[0], root.children[1] };
		int frames = 0;
		boolean done = false;
		while((done == false) && (frames < 100))
		{
			done = root.update();
			frames++;
			for(int i = 0; i < 3; i++)
			{
				if(seen[i].charAt(seen[i].length() - 1) != (char)('0' + nodes[i].status))
				{
					seen[i].append(nodes[i].status);
				}
			}
		}
		assertEquals("0123", seen[0].toString());
		assertEquals("0123", seen[1].toString());
		// Once both are done, the root sends the second child back to dispatch, which it leaves in that frame.
		assertEquals("012323", seen[2].toString());
		// Frames until root.update() first returned true.
		assertEquals(14, frames);
		root.recycle();
		assertEquals(pool, Node2.poolIndex);
		Node2 waiting = node(0, 0, 0);
		waiting.interval = 1;
		waiting.update();
		waiting.update();
		assertEquals(0, waiting.status);
		waiting.recycle();
	}
	
	@Test
	public void theEngineStepsItsTreeHoldsItsRequestsAndDropsACancelledTree() throws Exception
	{
		int port = NetRequestTest.freePort();
		GameServer.main(new String[] { "" + port, "5" });
		GameCanvas.homeUrl = "http://localhost:" + port + "/rpg1.shtml";
		GameCanvas.debugMode = true;
		GameCanvas.startBattle(false, 1);
		Screen engine = GameScreen.currentEngine;
		int pool = Node2.poolIndex;
		// Duration 40 on the first child keeps the tree running past the 500 ms check below.
		engine.rootNode = tree(40);
		Thread.sleep(100L);
		assertTrue(engine.blocking);
		GameCanvas.runLoader(29, engine, false);
		Thread.sleep(500L);
		// The request runs on its own thread but has not applied its answer while the tree blocks
		// the engine.
		assertEquals(0, ArrayUtil.list.size());
		waitForTreeEnd(engine);
		assertNull(engine.rootNode);
		assertEquals(pool, Node2.poolIndex);
		Thread.sleep(200L);
		// Once Screen.update finds no tree and wakes the waiting request, the server's single card
		// id 5 arrives.
		assertEquals(1, ArrayUtil.list.size());
		assertFalse(engine.blocking);
		engine.rootNode = tree(40);
		// Status -1 makes Screen.update drop the tree without stepping it.
		engine.rootNode.status = -1;
		waitForTreeEnd(engine);
		assertNull(engine.rootNode);
		assertEquals(pool, Node2.poolIndex);
	}
}
