/*
 * Draws one frame of a sprite sheet whose frames sit left to right in rows of columns; draw cuts
 * that frame's cell and places it at x, y plus an offset.
 */
import com.midp.compat.ui.Graphics;
import com.midp.compat.ui.Image;

/**
 * Frames cut from one image in rows of columns, drawn at a position; centred on it when centred.
 */
public class Sprite implements IntConstants
{
	int frames;
	int columns;
	int frame;
	Image image;
	boolean centred;
	int x;
	int y;
	
	public Sprite(int frames, int columns, int frame, Image image, boolean centred)
	{
		this.frames = frames;
		this.columns = columns;
		this.frame = frame;
		this.image = image;
		this.centred = centred;
	}
	
	public void setFrame(int frame)
	{
		this.frame = frame;
	}
	
	public void nextFrame()
	{
		// Wraps back to 0 after the last frame.
		this.frame = (this.frame + 1) % this.frames;
	}
	
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void draw(Graphics g, int dx, int dy)
	{
		int width = this.image.getWidth() / this.columns;
		// Rows round up: 5 frames in 2 columns need 3 rows, so a 90-pixel-high image gives cells
		// 30 high.
		int height = this.image.getHeight() / ((this.frames + this.columns - 1) / this.columns);
		int left = this.x + dx;
		int top = this.y + dy;
		if(this.centred == true)
		{
			left -= width / 2;
			top -= height / 2;
		}
		// Frame 3 in 2 columns sits at column 1, row 1.
		g.drawRegion(this.image, (this.frame % this.columns) * width, (this.frame / this.columns) * height, width, height, left, top);
	}
}
