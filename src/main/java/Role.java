/**
 * A character of the party: its name and 72 stats (64 is the level, 71 the type + 1).
 */
public class Role implements IntConstants
{
	String name;
	int[] stats = new int[72];
}
