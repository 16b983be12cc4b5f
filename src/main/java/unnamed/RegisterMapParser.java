/*
 * Reads a DOM document of memories and their registers into a list of Option objects, one for each
 * memory element, each holding the Setting objects built for its registers. parseMemories builds
 * each Setting from the register's attributes. It then passes the Setting to parseRegisterDetails,
 * which adds bit ranges and per-product status values. The document field must be assigned before
 * parseMemories runs. currentMemory holds the memory being filled while the walk is in progress.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the xml that describes the registers of the memories.
 *
 * The xml file contains:
 *
 * - The memories with their id and chip select.
 * - The registers of each memory with their name, address, width, description,
 * default status and bit descriptions.
 */
public final class RegisterMapParser {
    public Document document;
    private Option currentMemory;

    /**
     * Returns the node value of the first child of the first element with this tag, or null when
     * there is no such element or it has no children. getElementsByTagName searches all
     * descendants in document order, not only direct children.
     */
    private static String getChildText(Element element, String name) {
        String result = null;
        NodeList nodelist = element.getElementsByTagName(name);
        if (nodelist != null && nodelist.getLength() > 0) {
            Element subElement = (Element) nodelist.item(0);
            if (subElement.getFirstChild() != null)
                result = subElement.getFirstChild().getNodeValue();
        }
        return result;
    }

    /**
     * Returns a raw List of Option, which is empty when the root has no memory elements. A
     * malformed address or width attribute throws NumberFormatException out of this method.
     */
    public final List parseMemories() {
        List memories = new ArrayList();
        Element root = this.document.getDocumentElement();
        NodeList memoryNodes = root.getElementsByTagName("memory");
        if (memoryNodes != null)
            for (int mi = 0; mi < memoryNodes.getLength(); mi++) {
                Element memoryElement = (Element) memoryNodes.item(mi);
                this.currentMemory = new Option(memoryElement.getAttribute("id"), memoryElement.getAttribute("cs"));
                NodeList regNodes = memoryElement.getElementsByTagName("register");
                if (regNodes != null)
                    for (int i = 0; i < regNodes.getLength(); i++) {
                        Element regElement = (Element) regNodes.item(i);

                        String name = regElement.getAttribute("name");
                        String saddr = regElement.getAttribute("address");
                        // The address is always read as hex, with or without the prefix, so "0x1A"
                        // and "1A" both give 26.
                        if (saddr.startsWith("0x"))
                            saddr = saddr.substring(2);
                        int address = Integer.parseInt(saddr, 16);
                        // Width is decimal. An absent attribute reads as the empty string, so
                        // parseInt throws.
                        int width = Integer.parseInt(regElement.getAttribute("width"));

                        String desc = getChildText(regElement, "description");

                        Setting register = new Setting(this.currentMemory, name, address, width, desc, 0);

                        // A status attribute on the register becomes its "default" value; an empty
                        // or absent attribute adds nothing.
                        String reset = regElement.getAttribute("status");
                        if (!reset.equals("")) {
                            register.valuesByKey.put("default", reset);
                        }

                        String hideRegisterString = regElement.getAttribute("hide");
                        // Only the exact value "true" hides a register. The Setting is then
                        // dropped before its bits and statuses are read.
                        if (hideRegisterString.equals("true")) {
                            register = null;
                        } else {
                            parseRegisterDetails(regElement, register);
                        }
                        if (register != null)
                            this.currentMemory.items.add(register);
                    }
                memories.add(this.currentMemory);
            }
        return memories;
    }

    private void parseRegisterDetails(Element regElement, Setting reg) {
        NodeList bitNodes = regElement.getElementsByTagName("bit");
        if (bitNodes != null) {
            for (int bi = 0; bi < bitNodes.getLength(); bi++) {
                Element bitElement = (Element) bitNodes.item(bi);
                String bits = bitElement.getAttribute("id");
                String name = getChildText(bitElement, "name");
                String description = getChildText(bitElement, "description");
                String mode = getChildText(bitElement, "accessMode");

                AddressRange bit = new AddressRange(reg, bits, name, description, mode);
                reg.entries.add(bit);
            }
        }

        NodeList statusNodes = regElement.getElementsByTagName("status");
        if (statusNodes != null) {
            for (int si = 0; si < statusNodes.getLength(); si++) {
                Element statusElement = (Element) statusNodes.item(si);
                String product = statusElement.getAttribute("product");
                // With product="A, B" the trimmed text is stored under both "A" and "B". Blank
                // entries are skipped, so a status element without a product attribute stores
                // nothing.
                for (String p : product.split(",")) {
                    if ((p = p.trim()).length() <= 0)
                        continue;
                    String reset = statusElement.getTextContent().trim();
                    reg.valuesByKey.put(p, reset);
                }
            }
        }
    }
}
