/**
 * The constants that every class shares; none is read yet.
 */
public interface IntConstants
{
}
