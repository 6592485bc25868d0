/**
 * Stateless placeholder type with only an empty constructor, adding nothing to IntConstants.
 */
public class EmptyTickable implements IntConstants
{
	public EmptyTickable()
	{
	}
}
