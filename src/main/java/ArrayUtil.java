import java.util.Vector;

/**
 * A card of the game; list holds every card.
 */
public class ArrayUtil implements IntConstants
{
	static Vector list = new Vector();
	int id;
	boolean selected;
}
