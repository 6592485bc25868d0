/**
 * The engine of a game screen: requests report their dialog to it, and it steps its action tree once a frame.
 */
public class Screen implements IntConstants
{
	boolean blocking = false;
	int waitFlag = 0;
	Node2 rootNode;
	int dialogTitle = -1;
	int dialogText = -1;
	int selectedButton = -1;
	Sprite leftButton;
	Sprite rightButton;
	
	public void showDialog(int text)
	{
		setDialog(-1, text);
	}
	
	public void setDialog(int title, int text)
	{
		this.dialogTitle = title;
		this.dialogText = text;
	}
	
	public void setButtons(int selected, Sprite left, Sprite right)
	{
		this.selectedButton = selected;
		this.leftButton = left;
		this.rightButton = right;
	}
	
	public void refresh()
	{
		IMARPGAndroid.mainCanvas.repaint();
	}
	
	/**
	 * Steps the tree; a tree that is done, or cancelled with status -1, goes back to the pool. While no tree runs, a
	 * request waiting on this engine is woken.
	 */
	public void update()
	{
		if((this.rootNode != null) && ((this.rootNode.status == -1) || this.rootNode.update()))
		{
			this.rootNode.recycle();
			this.rootNode = null;
		}
		this.blocking = (this.rootNode != null);
		if(this.blocking == false)
		{
			synchronized(this)
			{
				if(this.waitFlag == 1)
				{
					this.waitFlag = 0;
					this.notifyAll();
				}
			}
		}
	}
}
