/*
 * Wraps command text into framed messages, each made of an asterisk, a numeric code and
 * comma-separated fields, ending in '#'.
 */
package unnamed;

public class CommandFormatter
{
    public static String formatQuery(String query)
    {
        // Example: query "X" gives "*10,cX#".
        String formatted = "*10" + "," + "c" + query + "#";
        return formatted;
    }

    public static String formatSetting(String target, String value)
    {
        // Example: target "T" and value "V" give "*11,T,cV#".
        String formatted = "*11" + "," + target + "," + "c" + value + "#";
        return formatted;
    }

    /**
     * Formats a batch of commands.
     *
     * @param batchId Batch identifier.
     * @param commands Commands to include; null entries are skipped.
     * @return The formatted batch.
     */
    public static String formatBatch(String batchId, Command[] commands)
    {
        String formatted;
        formatted =  "*21" + "," + batchId + ",";
        // Texts are joined with no separator because each command text carries its own ';'. For
        // example, batch "7" with a SENDSTR "hi" command gives "*21,7,SENDSTR,hi;#". A null array
        // throws NullPointerException.
        for (Command command : commands)
        {
            if (command != null)
            {
                formatted += command.getText();
            }
        }
        formatted += "#";
        return formatted;
    }

    public static String formatNamedBatch(String placeId, String batchId, Command[] commands)
    {
        String formatted;
        // Same layout as formatBatch but with a place field and a 'c'-prefixed batch id:
        // "*24,P,cB," followed by the commands and '#'.
        formatted =  "*24" + "," + placeId + "," + "c" + batchId + ",";
        for (Command command : commands)
        {
            if (command != null)
            {
                formatted += command.getText();
            }
        }
        formatted += "#";
        return formatted;
    }

    public static String formatReset(String mode)
    {
        // Example: mode "1" gives "*87,1#".
        String formatted = "*87" + "," + mode + "#";
        return formatted;
    }
}
