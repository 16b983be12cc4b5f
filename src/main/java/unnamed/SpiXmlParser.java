package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses the xml that describes the SPI frame structure of a sensor:
 *
 * <pre>
 * &lt;spi&gt;
 *   &lt;interface protocol="off-frame"&gt;
 *     &lt;frame id="Frame 1" visibility="yes"&gt;
 *       &lt;description&gt;Register read&lt;/description&gt;
 *       &lt;bit id="31:26" name="OP"/&gt;
 *       &lt;bit id="25" name="RW"/&gt;
 *       &lt;bit id="24:0" name="DATA"/&gt;
 *     &lt;/frame&gt;
 *   &lt;/interface&gt;
 * &lt;/spi&gt;
 * </pre>
 *
 * Each bit id is a single bit number or "high:low"; the bits of a frame are listed from the most
 * significant one down.
 */
public final class SpiXmlParser {
    private static final Logger logger = Logger.getLogger(SpiXmlParser.class.getName());

    private Document document;

    /**
     * Reads the file at path. Returns false when it cannot be read or parsed.
     */
    public final boolean load(String path) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Frame structures never need external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = factory.newDocumentBuilder().parse(path);
            return true;
        } catch (ParserConfigurationException e) {
            logger.severe("Failed to read " + path + ": " + e.getMessage());
        } catch (SAXException e) {
            logger.severe("Failed to read " + path + ": " + e.getMessage());
        } catch (IOException e) {
            logger.severe("Failed to read " + path + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns one SpiInterface per interface element, in document order, each holding its frames.
     */
    public final List parseInterfaces() {
        List interfaces = new ArrayList();
        NodeList interfaceNodes = document.getDocumentElement().getElementsByTagName("interface");
        for (int ii = 0; ii < interfaceNodes.getLength(); ii++) {
            Element interfaceElement = (Element) interfaceNodes.item(ii);
            SpiInterface spiInterface = new SpiInterface(interfaceElement.getAttribute("protocol"));
            NodeList frameNodes = interfaceElement.getElementsByTagName("frame");
            for (int fi = 0; fi < frameNodes.getLength(); fi++) {
                Element frameElement = (Element) frameNodes.item(fi);
                String description = null;
                NodeList descriptionNodes = frameElement.getElementsByTagName("description");
                if (descriptionNodes.getLength() > 0) {
                    description = descriptionNodes.item(0).getTextContent().trim();
                }
                Frame frame = new Frame(frameElement.getAttribute("id"), description,
                        frameElement.getAttribute("visibility"));
                NodeList bitNodes = frameElement.getElementsByTagName("bit");
                for (int bi = 0; bi < bitNodes.getLength(); bi++) {
                    Element bitElement = (Element) bitNodes.item(bi);
                    frame.bits.add(new AddressRange(null, bitElement.getAttribute("id"),
                            bitElement.getAttribute("name"), null, null));
                }
                spiInterface.frames.add(frame);
            }
            interfaces.add(spiInterface);
        }
        return interfaces;
    }
}
