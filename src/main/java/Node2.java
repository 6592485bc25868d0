/**
 * Tree nodes taken from a fixed pool of 128, each stepped by update() through status 0 init, 1
 * dispatch, 2 running and 3 done. Dispatch calls one GameCanvas routine chosen by type; running
 * either finishes at once, waits on children, or calls another routine each tick until the node is
 * marked done. update() walks the whole subtree each call and clears the static allDone flag
 * whenever any result is false, and recycle() returns a node with all its children to the pool.
 */
public class Node2 implements IntConstants
{
	static final int POOL_SIZE = 128;
	static int counter = 0;
	static boolean allDone = false;
	private static Node2[] pool = null;
	static int poolIndex = 0;
	Node2 parent;
	Node2[] children = new Node2[16];
	int status;
	int type;
	int interval;
	int x;
	int y;
	int duration;
	int timer;
	int delay;
	int stage;
	int ticks;
	int childCount;
	int targetCount;
	int offset;
	int mode;
	int[] targets = new int[10];
	int arity = 0;
	int[] buffer;
	
	private Node2()
	{
		this.status = 0;
	}
	
	/**
	 * Runs once; later calls keep the existing pool and stack position.
	 */
	static void initPool()
	{
		if(Node2.pool == null)
		{
			Node2.pool = new Node2[POOL_SIZE];
			Node2.poolIndex = 127;
			for(int i = 0; i < POOL_SIZE; i++)
			{
				Node2.pool[i] = new Node2();
			}
		}
	}
	
	/**
	 * Pops from the top, starting at pool[127]; each call also clears allDone.
	 */
	static Node2 obtain()
	{
		Node2 node = Node2.pool[Node2.poolIndex];
		Node2.poolIndex--;
		Node2.allDone = false;
		return node;
	}
	
	private void stepInit()
	{
		// Only interval 0 advances to dispatch here; any other interval leaves the node at status
		// 0.
		switch(this.interval)
		{
		case 0:
			this.status = 1;
		}
	}
	
	private void stepDispatch()
	{
		this.status = 2;
		switch(this.type)
		{
			case 0:
				GameCanvas.copyPacket(this);
				break;
			case 1:
				GameCanvas.renderLayers(this);
				break;
			case 2:
				GameCanvas.drawHeader(this);
				break;
			case 3:
				GameCanvas.drawLayers(this);
				break;
			case 4:
				GameCanvas.applyState(this);
				break;
			case 5:
				GameCanvas.copyStateToCommands(this);
				break;
			case 6:
				GameCanvas.beginBlock(this);
				break;
			case 7:
				GameCanvas.drawScreen(this);
				break;
			case 8:
				GameCanvas.drawMenu(this);
				break;
			case 9:
				GameCanvas.applyDamage(this);
				break;
			case 10:
				GameCanvas.drawEffects(this);
				break;
			case 11:
				GameCanvas.clearScreen(this);
				break;
			case 12:
				GameCanvas.drawOverlay(this);
				break;
			case 13:
				GameCanvas.drawHighlight(this);
				break;
			case 14:
				GameCanvas.drawPanel(this);
				break;
			case 15:
				GameCanvas.drawHud(this);
				break;
			case 16:
				GameCanvas.drawBackdrop(this);
				break;
		}
	}
	
	private void stepRun()
	{
		switch(this.type)
		{
			case 0:
				this.status = 3;
				break;
			case 1:
				// two stages: wait for all children, then restart the second child and wait again
				switch(this.stage)
				{
					case 0:
						if(allChildrenDone())
						{
							// Rewinds the second child to dispatch so its action runs again; this
							// type needs at least two children.
							this.children[1].setWaiting();
							this.stage = 1;
						}
						this.ticks++;
						return;
					case 1:
						if(allChildrenDone())
						{
							this.status = 3;
						}
						this.ticks++;
						return;
					default:
						this.ticks++;
						return;
				}
			case 2:
				GameCanvas.renderState(this);
				break;
			case 3:
				GameCanvas.checkStatus(this);
				break;
			case 4:
				GameCanvas.checkItemsReady(this);
				break;
			case 5:
				GameCanvas.drawFrame(this);
				break;
			case 6:
				GameCanvas.runBlock(this);
				break;
			case 7:
				GameCanvas.markBlocked(this);
				break;
			case 8:
				this.status = 3;
				break;
			case 9:
				GameCanvas.drawSprites(this);
				break;
			case 10:
				GameCanvas.checkItemsReady(this);
				break;
			case 11:
				GameCanvas.runLabel(this);
				break;
			case 12:
				GameCanvas.drawPanelFrame(this);
				break;
			case 13:
				GameCanvas.checkPacket(this);
				break;
			case 14:
				GameCanvas.checkSpritesReady(this);
				break;
			case 15:
				GameCanvas.drawButtons(this);
				break;
			case 16:
				GameCanvas.drawTiles(this);
		}
		this.ticks++;
	}
	
	void addChild(Node2 node)
	{
		node.parent = this;
		// Holds at most 16 children, the size of the array.
		this.children[this.childCount] = node;
		this.childCount++;
	}
	
	protected void release()
	{
		recycle();
	}
	
	void start(int type, int interval)
	{
		this.type = type;
		this.interval = interval;
		this.status = 0;
		this.arity = 0;
		this.ticks = 0;
		// Resets the step state but leaves children and targets; reset() clears those.
		this.stage = 0;
		this.mode = 0;
	}
	
	void recycle()
	{
		// Children go back first, depth first, then this node takes the next slot up.
		for(int i = 0; i < this.childCount; i++)
		{
			this.children[i].recycle();
			this.children[i] = null;
		}
		reset();
		Node2.poolIndex++;
		Node2.pool[Node2.poolIndex] = this;
	}
	
	void reset()
	{
		this.childCount = 0;
		this.targetCount = 0;
		this.parent = null;
		this.buffer = null;
	}
	
	void addTarget(int target)
	{
		// At most 10 targets fit in the array.
		this.targets[this.targetCount] = target;
		this.targetCount++;
	}
	
	void setParams(int x, int duration, int timer, int target, int count)
	{
		this.x = x;
		this.duration = duration;
		this.timer = timer;
		this.targets[0] = target;
		// Sets only targets[0]; with count above 1 the other slots keep whatever was stored
		// before.
		this.targetCount = count;
	}
	
	Node2 getFirstLeaf()
	{
		Node2 node = this;
		if(this.childCount > 0)
		{
			node = this.children[0];
			while(node.childCount > 0)
			{
				node = node.children[0];
			}
		}
		return node;
	}
	
	boolean allChildrenDone()
	{
		for(int i = 0; i < this.childCount; i++)
		{
			if(this.children[i].status != 3)
			{
				return false;
			}
		}
		return true;
	}
	
	// status: 0 init, 1 dispatch, 2 running, 3 done; true only when this node and all children are done
	boolean update()
	{
		boolean result = false;
		switch(this.status)
		{
			case 0:
				this.stepInit();
				break;
			case 1:
				this.stepDispatch();
				break;
			case 2:
				this.stepRun();
				break;
			case 3:
				result = true;
		}
		for(int i = 0; i < this.childCount; i++)
		{
			// &= does not short-circuit, so every child is updated each call even once result is
			// false; a done parent with a running child returns false.
			result &= this.children[i].update();
		}
		if(result == false)
		{
			Node2.allDone = false;
		}
		return result;
	}
	
	void allocBuffer()
	{
		this.buffer = new int[198];
	}
	
	/**
	 * Status 1 makes the next update() repeat the dispatch call, and ticks restart from 0.
	 */
	void setWaiting()
	{
		this.status = 1;
		this.ticks = 0;
	}
}
