/*
 * Base for protocol commands: subclasses fill text, which both getText and toString return; it
 * stays null until then.
 */
package unnamed;

public abstract class Command
{
    protected String text;

    public Command()
    {
        text = null;
    }

    public final String getText()
    {
        return text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
