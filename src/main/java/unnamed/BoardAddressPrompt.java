package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Task for the select board action.
 * It presents a dialog to enter IP address and port, validates the value and adds it to the list.
 * It then selects the first list entry and enables the connect button.
 * If a valid address and port combination couldn't be entered, the first entry of the connection selector is selected.
 */
public final class BoardAddressPrompt implements Runnable
{
    /**
     * Parent application form.
     */
    private MFIDemo demo;

    public BoardAddressPrompt(MFIDemo parentForm)
    {
        demo = parentForm;
    }

    /**
     * Validation runs in a fixed order: split, host lookup, port parse. Any failure leaves errors
     * above zero and resets the connection selector. A null result means the dialog was cancelled:
     * no error text is set, but errors stays 1, so the selector is still reset.
     */
    @Override public final void run()
    {
        // Stays non-zero unless a valid address and port were entered.
        int errors = 1;

        String defaultValue = MFIDemo.getDemoSystemOf(demo).getSetting("demo.tcp.address");
        java.lang.String result = (String)javax.swing.JOptionPane.showInputDialog
        (
            MFIDemo.getFrameOf(demo),
            MFIDemo.getBundleOf(demo).getString("DemoSetupDialog_EnterboardAddress") + "\naddress : port",
            demo.getTitle(),
            javax.swing.JOptionPane.PLAIN_MESSAGE,
            null,
            null,
            defaultValue
        );

        if (result != null && result.length() > 0)
        {
            // Expect the address and the port separated by a colon.
            String splitString[];

            // The colon is escaped for the regex. Exactly two parts are required, so a value with
            // more than one colon is rejected. Trailing empty strings are dropped by split, so
            // "host:" yields one part and also counts as an invalid format.
            if ((splitString = result.split("\\:")).length != 2)
            {
                demo.setValue("Error", "Invalid format for IP address and port");
                errors++;
            }
            else
            {
                try
                {
                    // The resolved address is discarded; this only proves the host part resolves.
                    // A host name may trigger a blocking lookup.
                    java.net.InetAddress.getByName(splitString[0]);
                    Integer.parseInt(splitString[1]);
                    errors = 0;
                }
                catch(java.net.UnknownHostException uheve)
                {
                    demo.setValue("Error", uheve.getLocalizedMessage());
                    errors++;
                }
                catch(NumberFormatException nfeve)
                {
                    demo.setValue("Error", nfeve.getLocalizedMessage());
                    errors++;
                }
            }
        }
        else if (result != null && result.isEmpty())
        {
            // An empty value is reported as an invalid format.
            demo.setValue("Error", "Invalid format for IP address and port");
            errors++;
        }

        if (errors > 0)
        {
            // Reset the selection to the first entry.
            MFIDemo.getConnectionSelectorOf(demo).setSelectedIndex(0);
        }
        else
        {
            // The text is stored exactly as typed. The first list entry is selected, which is not
            // necessarily the one just added.
            MFIDemo.getBoardListModelOf(demo).addElement(result);
            if (!MFIDemo.getBoardListModelOf(demo).isEmpty())
            {
                MFIDemo.getBoardListOf(demo).setSelectedIndex(0);
                MFIDemo.getConnectButtonOf(demo).setEnabled(true);
            }
        }
    }
}
