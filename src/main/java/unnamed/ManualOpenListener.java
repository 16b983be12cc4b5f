/*
 * On each action, lists the regular files in the docs directory under the working directory whose
 * names end in .pdf or .PDF. It then opens the first one, in listFiles order, whose name ends with
 * a fixed manual file name, using the desktop's open action. The DesktopCapabilities passed in
 * decides whether the open is attempted. The demo argument is not kept.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ManualOpenListener implements ActionListener {
    
    private DesktopCapabilities capabilities;

    public ManualOpenListener(MFIDemo demo, DesktopCapabilities capabilities) {
        this.capabilities = capabilities;
    }
    
    public final void actionPerformed(ActionEvent event) {
        DesktopCapabilities caps = capabilities;

        // Find a manual to open.
        String docsDir = MFIDemo.getDocsDir();

        String extension = ".pdf";
        String dir = docsDir;

        ArrayList<File> foundFiles = new ArrayList<File>();

        // The path is relative to the working directory: a docs dir value D gives "./D". listFiles
        // returns null when that directory is missing or unreadable, which leaves the list empty
        // so the action does nothing.
        File curDir = new File("." + File.separator + dir);
        File[] files = curDir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isFile()) {
                    String fileName = files[i].getName();
                        
                    // Only all-lowercase or all-uppercase extensions match, so a name ending in
                    // .Pdf is skipped.
                    if (fileName.endsWith(extension.toLowerCase())
                        || fileName.endsWith(extension.toUpperCase()))
                    {
                        foundFiles.add(files[i]);
                    }
                }
            }
        }

        // Check from the docs dir for the evaluation unit's manual. 
        Iterator<File> fileIter = foundFiles.iterator();
        while (fileIter.hasNext()) {
            File fileToOpen = (File) fileIter.next();
            
            if (fileToOpen.getName().endsWith("APP 2249 Murata MEMS Evaluation Unit User Manual.pdf")) {
                // Opening the file.
                Desktop.Action action = Desktop.Action.OPEN;
                
                // Open the PDF.
                DesktopCapabilities caps2 = caps;
                File file = fileToOpen;

                // The opened path is getDocsDir() joined directly to the file name, without the
                // "./" prefix or a separator. The docs dir value therefore needs its own trailing
                // separator for this to name the listed file.
                String path = MFIDemo.getDocsDir() + file.getName();
                
                File objFile = new File(path);

                try {
                    // action is fixed to OPEN, so only that branch runs. The edit and print
                    // branches check their capability flag the same way before acting.
                    switch (action) {
                        case OPEN:
                            if (caps2.canOpen) {
                                System.out.println("Opening: " + path);
                                caps2.desktop.open(objFile);
                            } else {
                                System.err.println("File open is not supported");
                            }
                            break;

                        case EDIT:
                            if (caps2.canEdit) {
                                System.out.println("Editing: " + path);
                                caps2.desktop.edit(objFile);
                            } else {
                                System.err.println("File edit is not supported");
                            }
                            break;

                        case PRINT:
                            if (caps2.canPrint) {
                                System.out.println("Printing: " + path);
                                caps2.desktop.print(objFile);
                            } else {
                                System.err.println("File print is not supported");
                            }
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    // A failed open is only printed to standard error; the user sees no dialog.
                    e.printStackTrace();
                }
                // Stops after the first match, so each action opens at most one file.
                break;
            }
        }
            
    } 
}
