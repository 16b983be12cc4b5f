package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Meta-data about a demo, read from the demo XML file.
 * 
 */
public final class DemoDescriptor {
	/**
	 * The path read from the demo definition.
	 */
	public String path;

	/**
	 * The name of the demo.
	 */
	public String demoName;

	/**
	 * The sensor type.
	 */
	public String sensorType;

	/**
	 * The support information read from the demo definition.
	 */
	public String support;

	/**
	 * parseDemos leaves this false.
	 */
	public boolean active;

	/**
	 * The evaluation board of the demo.
	 */
	public EvaluationBoard config;

	/**
	 * The description of the demo.
	 */
	public String description;

	/**
	 * An id specifying the demo type.
	 */
	Integer typeCode;

	/**
	 * Flag read from the ads element.
	 */
	public boolean hasAds;

	/**
	 * Flag read from the ext_board element.
	 */
	boolean hasExtBoard;

	/**
	 * parseDemos only sets these to true when a demo of that name is read. It never clears them
	 * between calls.
	 */
	public static boolean hasSca3200 = false;
	public static boolean hasScp1000 = false;
	public static boolean hasSixDofModule = false;

	/**
	 * An array of compatible views that can be used with the demo. The value
	 * represents a unique identifier for the views.
	 */
	public int[] views;

	/**
	 * Parses an XML demofile and returns a list of the demos.
	 * 
	 * @param path
	 *            the path to the demo XML file
	 * @return a list of <code>DemoDescriptor</code> objects
	 */
	@SuppressWarnings("unchecked")
	public static List parseDemos(String path) {
		// Holds DemoDescriptor objects in document order.
		List result = new ArrayList();
		InputStream in = null;
		XMLEventReader eventReader = null;
		try {
			// First create a new XMLInputFactory
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// External entities are disabled, so only the file's own content is parsed.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// Setup a new eventReader
			in = new FileInputStream(path);
			eventReader = inputFactory.createXMLEventReader(in);
			// Stays null until the first demo element; child elements are expected inside a demo
			// element.
			DemoDescriptor device = null;
			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();
				if (event.isStartElement()) {
					StartElement startElement = event.asStartElement();
					// A demo element starts a new descriptor
					if (startElement.getName().getLocalPart().equals("demo")) {
						device = new DemoDescriptor();
						// Read the name attribute of the demo
						Iterator attributes = startElement.getAttributes();
						while (attributes.hasNext()) {
							Attribute attribute = (Attribute) attributes.next();
							if (attribute.getName().toString().equals("name")) {
								device.demoName = attribute.getValue();
								if (attribute.getValue().equals("SCA3200")) {
									hasSca3200 = true;
								} else if (attribute.getValue().equals("SCP1000")) {
									hasScp1000 = true;
								} else if (attribute.getValue().equals("Murata6DOF")) {
									hasSixDofModule = true;
								}
							}
						}
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("description")) {
						// The value is taken from the single event after the start tag, so the
						// element is expected to hold text.
						XMLEvent text = eventReader.nextEvent();
						device.description = text.asCharacters().getData();
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("type")) {
						XMLEvent text = eventReader.nextEvent();
						String val = text.asCharacters().getData();
						// Matching ignores case, and an unknown type leaves typeCode null.
						// Accelerometer through pressure map to 0 through 4.
						device.typeCode = null;
						if (val.toLowerCase().equals("accelerometer"))
							device.typeCode = 0;
						else if (val.toLowerCase().equals("gyroscope"))
							device.typeCode = 1;
						else if (val.toLowerCase().equals("combo"))
							device.typeCode = 2;
						else if (val.toLowerCase().equals("inclinometer"))
							device.typeCode = 3;
						else if (val.toLowerCase().equals("pressure"))
							device.typeCode = 4;
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("path")) {
						XMLEvent text = eventReader.nextEvent();
						device.path = text.asCharacters().getData();
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("views")) {
						XMLEvent text = eventReader.nextEvent();
						device.views = BaseView.parseIds(text.asCharacters()
								.getData());
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("ads")) {
						XMLEvent text = eventReader.nextEvent();
						device.hasAds = Boolean.parseBoolean(text
								.asCharacters().getData());
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("ext_board")) {
						XMLEvent text = eventReader.nextEvent();
						device.hasExtBoard = Boolean.parseBoolean(text
								.asCharacters().getData());
					}

					if (event.asStartElement().getName().getLocalPart()
							.equals("support")) {
						XMLEvent text = eventReader.nextEvent();
						device.support = text.asCharacters().getData();
					}
				}

				// If we reach the end of a demo element we add it to the list
				if (event.isEndElement()) {
					EndElement endElement = event.asEndElement();
					if (endElement.getName().getLocalPart().equals("demo")) {
						// A descriptor is added only when its demo element closes.
						result.add(device);
					}
				}
			}

		} catch (FileNotFoundException e) {
			// Errors are printed and the demos parsed so far are returned. A missing file gives an
			// empty list.
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} finally {
			if (eventReader != null) {
				try {
					eventReader.close();
				} catch (XMLStreamException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
