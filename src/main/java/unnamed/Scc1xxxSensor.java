/*
 * Drives a gyroscope on one chip select and an optional accelerometer on a second one by building
 * command macros and decoding the comma-separated hex text those macros return. The macro builders
 * set extended from their tempOut argument, and formatHeader and parse read it along with
 * compensation, started, hasSecondary and typeCodes. A header and its parsed records therefore
 * line up only when they follow a macro built with the same settings. parse splits one line into
 * gyro, accelerometer, temperature, pin and register fields, checks parity and status bits, scales
 * the words into a SensorReading and builds a raw text copy; writeRecord then prints that reading
 * in the header's column order. Register read, write and reset macros encode addresses per chip
 * select.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

/**
 *  <p>
 *  Sensor class for a gyroscope with an optional accelerometer on a second chip select.
 *  </p><p>
 *  Overrides abstract methods from {@link AbstractImuSensor} for specific
 *  functionality based on the type of sensor being configured/queried.
 *  </p>
 */
public final class Scc1xxxSensor extends AbstractImuSensor {

  /**
   * Accelerometer type: 1 for a single-axis accelerometer, which is read from its x-axis register
   * only, 0 for a multi-axis one. Set from the axis configuration in parseConfig.
   */
  private int accelType;

  // Constructors
  /**
   * Scc1xxxSensor constructor.
   * @param csGyro chip select of the gyroscope
   * @param csAccel chip select of the accelerometer
   */
  public Scc1xxxSensor(int csGyro, int csAccel) {
	super("RXYZ");
	this.model = null;
	// count keeps the gyroscope chip select and index the accelerometer one; the read and write
	// macros drive these outputs to 0 before and to 1 after each cs1 or cs2 transfer.
	this.count = csGyro;
	this.index = csAccel;

	// Builds a default macro with decimation 3, frequency 0 and no temperature output, which also
	// leaves extended false until another macro is built.
	this.buildMeasurementMacros(3, 0, false);
  }

  // Methods
  /**
   * Reads the configuration, then sets accelType from the number of accelerometer axes.
   */
  @Override
  protected final void parseConfig(IniConfig ini) {
	super.parseConfig(ini);
	// Any accelerometer axis count other than 1, including 0, selects the multi-axis path in parse
	// and in the raw stream.
	accelType = (accAxisCount == 1) ? 1 : 0;
  }

  /**
  * Returns the device type code.
  */
  @Override
  public final int getDeviceTypeCode() {
	return 2;
  }

  /**
   * Returns the header line for exported text.
   */
  @Override
  public final String formatHeader(boolean allRaw,boolean iMU) {

	// line separator
	String lineSepb = System.getProperty("line.separator");

	// axes
	String axis = "";
	// Accelerometer columns run Z, Y, X, the same order parse writes into the raw stream and
	// writeRecord writes the values.
	if( compensation ) {
	  if( accAxisEnabled[2] ) axis += separator + "Z";
	  if( accAxisEnabled[1] ) axis += separator + "Y";
	  if( accAxisEnabled[0] ) axis += separator + "X";
	}

	// resultant accel
	String resAccel = "";
	// The Resultant column is named only for IMU output that is not all raw; writeRecord fills it
	// only when the reading carries resultantAccel.
	if( iMU && !allRaw ) {
	  resAccel = separator + "Resultant";
	}

	// Temperature from gyro and accel
	String temps = "";
	// extended is set by the last macro built, so the two temperature columns appear only after a
	// macro built with tempOut true.
	if( extended ) {
		temps = separator + "Temperature(Gyro)"+separator+"Temperature(ACC)";
	}
	// PIN's in text header
	String pins1 = "";
	// One column per digital pin, in typeCodes order, matching the order of rawDataLines.
	for (int pin : typeCodes) {
	  pins1 += separator + "PIN(" + PinCommand.getPinName(pin) + ")";
	}

	// registers names in text header
	String registersNames = "";
	// With secondary registers each setting's title becomes a column with all spaces removed, e.g.
	// " Gain X " gives "GainX"; these match the separator-joined deviceName that writeRecord
	// prints.
	if( hasSecondary ) {
	  for (int i=0;i<entries.size();i++) {
		Setting tempReg = (Setting) entries.get(i);
		String shortReg = tempReg.title;
		shortReg = shortReg.trim();
		shortReg = shortReg.replaceAll(" ", "");
		registersNames += separator + shortReg;
	  }
	}
	else if( !allRaw ) {
	  // Otherwise, outside all-raw mode, status columns take the place of registers: one for the
	  // gyro and one more with the accelerometer; writeRecord writes 1 or 0 into them.
	  registersNames = separator + "StatusOK(Gyro)";
	  String ACC = "";
	  if( compensation ) ACC = separator + "StatusOK(ACC)";
	  registersNames += ACC;
	}

	// build the string and return
	return new StringBuilder(
	  "% Timestamp" 
	  ).append(
	separator
	  ).append(	
	"Rate"
	  ).append(	
	axis
	  ).append(	
	resAccel
	  ).append(
	temps
	  ).append(
	pins1
	  ).append(
	registersNames
	  ).append(
	lineSepb
	  ).toString();
  }

  /**
   * Builds the measurement macro for streaming.
   */
  @Override
  public final Command[] buildMeasurementMacros(int dec,int freq,boolean tempOut) {

  
	// Sized as 27 plus two slots per pin, which is more than the branches below fill (at most 22
	// plus two per pin), so the slots after the closing script command stay null.
	int nCommands=27 + (typeCodes.size() << 1);
	Command tempCommands[] = new Command[nCommands];	
	int tempCount = 0;
	// extended is shared state: formatHeader and parse read it, so their columns follow the
	// tempOut of the most recent macro.
	extended=tempOut;
	
	// With started, slot 0 is a time stamp protocol and every later command moves up one slot;
	// parse then expects a time stamp as the first field.
	if (started) {
		// Time stamp
		tempCount++;
		tempCommands[0] = new ProtocolCommand(null,false);
	}
    // The gyro word goes out on cs1 and comes back as one 32-bit hex field, which parse handles as
    // fields[0].
    tempCommands[tempCount++] = new ScriptCommand(32,"0x00010001",0,"0xFFFFFFFF","cs1");
    tempCommands[tempCount++] = new ProtocolCommand("HEX",0,32);
	// accelerometer registers, if used
    if( compensation ) {
      // Each accelerometer axis is two 8-bit reads on cs2 joined into one 32-bit hex field, giving
      // the three fields parse handles as fields[1] to fields[3].
      tempCommands[tempCount++] = new ScriptCommand(8,"0x15",8,"0xFFFF","cs2");
      tempCommands[tempCount++] = new ScriptCommand(8,"0x10",8,"0xFFFF","cs2");
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,32);
      tempCommands[tempCount++] = new ScriptCommand(8,"0x1C",8,"0xFFFF","cs2");
      tempCommands[tempCount++] = new ScriptCommand(8,"0x19",8,"0xFFFF","cs2");
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,32);
      tempCommands[tempCount++] = new ScriptCommand(8,"0x25",8,"0xFFFF","cs2");
      tempCommands[tempCount++] = new ScriptCommand(8,"0x20",8,"0xFFFF","cs2");
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,32);
	}	

	//create temperatures command
      if( extended ) {
      	
    	// The gyro temperature transfer is framed by driving the cs1 output to 0 and back to 1,
    	// while the accelerometer temperature uses two cs2 reads; each ends in a 16-bit HEX field.
    	tempCommands[tempCount++] = new OutputCommand(count,0);
    	tempCommands[tempCount++] = new ScriptCommand(16,"0x51",0,"0",true);
        tempCommands[tempCount++] = new ScriptCommand(16,"0x01",0,"0xFFFF",true);
        tempCommands[tempCount++] = new ProtocolCommand("HEX",0,16);
        tempCommands[tempCount++] = new OutputCommand(count,1);
        tempCommands[tempCount++] = new ScriptCommand(8,"0x4C",8,"0xFF","cs2");
        tempCommands[tempCount++] = new ScriptCommand(8,"0x49",8,"0xFF","cs2");
        tempCommands[tempCount++] = new ProtocolCommand("HEX",0,16);
      }  
	
    // Each pin yields an 8-bit hex field, which parse stores in rawDataLines.
    for (int pin : typeCodes) {
      tempCommands[tempCount++] = new PinCommand(pin);
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,8);
    }
	
    tempCommands[tempCount++] = new ProtocolCommand("RXYZ");

    // The closing script takes decimation and frequency as two values unless done is set, in which
    // case they are packed as 1000*dec+freq, e.g. dec 3 and freq 5 give 3005.
    if( !done ) {
      tempCommands[tempCount] = new ScriptCommand(dec,freq);
    }
    else {
      tempCommands[tempCount] =  new ScriptCommand(1000*dec+freq);
    }
    computeDataLength(tempCommands);
    return ( tempCommands );
  }


  /**
   * Builds the measurement macro that also reads the setting registers.
   */
  @Override
  public final Command[] buildStatusMeasurementMacros(int dec,int freq,boolean tempOut) {

	// The array size is exact: 5 fixed commands (time stamp, gyro script, its HEX protocol, RXYZ,
	// closing script), 9 for the accelerometer, 5 for temperatures, 2 per register and 2 per pin;
	// e.g. with accelerometer, temperatures, 3 registers and 1 pin, 5+9+5+6+2 = 27.
	Command tempCommands[];
	int tempCount = 0;
	// Like buildMeasurementMacros, this sets the shared extended flag read by formatHeader and
	// parse.
	this.extended=tempOut;

	// build macro
    int nCom = 5;
	if( compensation ) {
	  nCom += 9;
    }
	if( extended ) {
		nCom += 5;
	}
	
	nCom += (entries.size()<<1);

	int regCom = (typeCodes.size()<<1);
	tempCommands = new Command[nCom+regCom];
	
	// Time stamp
	tempCount++;
    // Unlike the streaming macro, a time stamp is placed first whatever started is.
    tempCommands[0] = new ProtocolCommand(null,false);
	tempCount++;
    tempCommands[1] = new ScriptCommand(32,"0x00010001",0,"0xFFFFFFFF","cs1");
	tempCount++;
	tempCommands[2] = new ProtocolCommand("HEX",0,32);
	
	// accelerometer registers, if used
    if( compensation ) {
	  // The fixed slots 3 to 11 below hold only because exactly three commands precede this block.
	  tempCount++;
      tempCommands[3] = new ScriptCommand(8,"0x15",8,"0xFFFF","cs2");
      tempCount++;
      tempCommands[4] = new ScriptCommand(8,"0x10",8,"0xFFFF","cs2");
      tempCount++;
      tempCommands[5] = new ProtocolCommand("HEX",0,32);
      tempCount++;
      tempCommands[6] = new ScriptCommand(8,"0x1C",8,"0xFFFF","cs2");
      tempCount++;
      tempCommands[7] = new ScriptCommand(8,"0x19",8,"0xFFFF","cs2");
      tempCount++;
      tempCommands[8] = new ProtocolCommand("HEX",0,32);
      tempCount++;
      tempCommands[9] = new ScriptCommand(8,"0x25",8,"0xFFFF","cs2");
      tempCount++;
      tempCommands[10] = new ScriptCommand(8,"0x20",8,"0xFFFF","cs2");
      tempCount++;
      tempCommands[11] = new ProtocolCommand("HEX",0,32);
	}
    //create temperatures command
    if( extended ) {
	  // Here the gyro temperature is a single 32-bit cs1 script rather than the output-framed
	  // transfer of the streaming macro; both temperatures still return 16-bit HEX fields.
	  tempCommands[tempCount++] = new ScriptCommand(32,"0x00510001",0,"0xFFFF","cs1");
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,16);
      tempCommands[tempCount++] = new ScriptCommand(8,"0x4C",8,"0xFF","cs2");
      tempCommands[tempCount++] = new ScriptCommand(8,"0x49",8,"0xFF","cs2");
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,16);
	}
	
	// Read values from registers
	for (int i=0;i<entries.size();i++) {
	  // Each setting's index is its register address; a setting labelled Gyroscope is read on cs1,
	  // any other on cs2.
	  Setting tempReg = (Setting) entries.get(i);
	  int size = tempReg.index;
	  int shiftedSize=0;
	  String size2="cs2";
	  if( ((Setting)entries.get(i)).getLabel().equals("Gyroscope") ) {
		size2="cs1";
	  }
	  // A cs2 address is shifted left by 2 into 8 bits and a cs1 address by 3 into 16 bits before
	  // the evenParity bit is ORed in; e.g. address 0x05 gives 0x14 on cs2 and 0x28 on cs1 before
	  // parity.
	  if( size2.equals("cs2") ) {
		shiftedSize=(size<<2)&0xFC;
	  }
	  else {
		shiftedSize=(size<<3)&0xFFF8;
	  }
	  String line=Integer.toHexString(shiftedSize | ChecksumUtil.evenParity(shiftedSize,8,false));
	  // Hex text is padded to 2 digits for cs2 and 4 for cs1 so each command has a fixed width;
	  // e.g. 0x29 becomes "0029" on cs1.
	  if( size2.equals("cs2") ) {
		if( line.length() == 1 )
		  line= "0"+line;
	  }
	  else {
		if( line.length() < 4 ) {
		  int n=4-line.length();
		  for (int j=0;j<n;j++) {
			line = "0"+line;
		  }
		}
	  }
	  if( size2.equals("cs2") ) {
	    tempCommands[tempCount++] = new ScriptCommand(8,"0x"+line,8,"0xFFFF",size2);
		tempCommands[tempCount++] = new ProtocolCommand("HEX",0,16);
	  }
	  else if( size2.equals("cs1") ) {
		// A cs1 read appends the fixed low word 0001 to the 16-bit address to form one 32-bit
		// transfer; parse later keeps the last four hex digits of its reply, and of a cs2 reply
		// the last two.
		tempCommands[tempCount++] = new ScriptCommand(32,"0x"+line+"0001",0,"0xFFFFFFFF",size2);
		tempCommands[tempCount++] = new ProtocolCommand("HEX",0,32);
  	  }
	}
	
    for (int pin : typeCodes) {
	  tempCommands[tempCount++] = new PinCommand(pin);
      tempCommands[tempCount++] = new ProtocolCommand("HEX",0,8);
    }
	
	tempCommands[tempCount++] = new ProtocolCommand("RXYZ");
    tempCommands[tempCount] =  new ScriptCommand(1000*dec+freq);
	computeDataLength(tempCommands);
	return tempCommands;
  }

  /**
   * Builds macro to read a register.
   */
  @Override
  public final Command[] buildReadRegisterMacros(String register,String category) {

	int size=0;
	
  	try{
	  // register must be bare hex: parseInt rejects a leading 0x, so "0x05" logs and returns null
	  // while "05" works.
	  size=Integer.parseInt(register,16);
	} catch (NumberFormatException ex) {
	  log.severe("Invalid register address: " + ex.getMessage());
	  return ( null );
	}
	int shiftedSize=0;
	// Any category other than cs2 gets the cs1 encoding here, but only cs1 passes the check
	// further down; anything else returns null.
	if( category.equals("cs2") ) {
	  shiftedSize=(size<<2)&0xFC;
	}
	else {
	  shiftedSize=(size<<3)&0xFFF8;
	}
		
	String line=Integer.toHexString(shiftedSize | ChecksumUtil.evenParity(shiftedSize,8,false));
	if( category.equals("cs2") ) {
	  if( line.length() == 1 )
		line= "0"+line;
	}
	else {
	  if( line.length() < 4 ) {
		int n=4-line.length();
		for (int i=0;i<n;i++) {
		  line = "0"+line;
		}
	  }
	}
	Command tempCommands[]=new Command[5];
	// The chip select output (index for cs2, count for cs1) is driven to 0 before and 1 after; the
	// address goes out twice, the second time with 0xFF or 0xFFFF as last value, and the reply is
	// read as one HEX field of the transfer width.
	if( category.equals("cs2") ) {
      tempCommands[0] = new OutputCommand(index,0);//CS2
	  tempCommands[1] = new ScriptCommand(8,"0x"+line,0,"0",true);
	  tempCommands[2] = new ScriptCommand(8,"0x"+line,0,"0xFF",true);
      tempCommands[3] = new ProtocolCommand("HEX",0,8);
      tempCommands[4] = new OutputCommand(index,1);//CS2
    }
	else if( category.equals("cs1") ) {
	  tempCommands[0] = new OutputCommand(count,0);//CS1
	  tempCommands[1] = new ScriptCommand(16,"0x"+line,0,"0",true);
	  tempCommands[2] = new ScriptCommand(16,"0x"+line,0,"0xFFFF",true);
      tempCommands[3] = new ProtocolCommand("HEX",0,16);
      tempCommands[4] = new OutputCommand(count,1);//CS1
    }
	else {
	  log.severe("Invalid chip select");
	  return (null);
	}
	return (tempCommands);
  }

  /**
   * Builds macro to write a register.
   */
  @Override
  public final Command[] buildWriteRegisterMacros(String regAddress,String regVal,String regType) {

	int addr=0;
	int value=0;
  	try{
	  addr=Integer.parseInt(regAddress,16);
	} catch (NumberFormatException ex) {
	  log.severe("Invalid register address: " + ex.getMessage());
	  return ( null );
	}  
		
	// E.g. address 0x05 gives 0x14|2 = 0x16 on cs2 and 0x28|4 = 0x2C on cs1, before parity is ORed
	// in.
	int shiftedAddr=0;
	// the low bits mark a write access
	if( regType.equals("cs2") ) {
	  shiftedAddr=((addr<<2)&0xFC)|2;
	}
	else {
	  shiftedAddr=((addr<<3)&0xFFF8)|4;
	}
	
	String line=Integer.toHexString(shiftedAddr | ChecksumUtil.evenParity(shiftedAddr,8,false));
	String line1=regVal;
	// An optional 0x prefix is stripped from the value, unlike the address, which must be bare
	// hex.
	if( line1.startsWith("0x") ) {
	  line1 = line1.substring(2);
	}
	if( regType.equals("cs2") ) {
	  // For cs2 both parts are only padded to at least two digits; the value text is used as
	  // given.
	  if( line.length() == 1 )
		line= "0"+line;
	  if( line1.length() == 1 )
		line1= "0"+line1;
	}
	else {
	  if( line.length() < 4 ) {
		int n=4-line.length();
		for (int i=0;i<n;i++) {
		  line = "0"+line;
		}
	  }
  	  // For cs1 the value is parsed, shifted left one bit into 16 bits and gets a 16-bit parity
  	  // bit ORed in; e.g. 0x1234 becomes 0x2468 before parity, and the value's top bit falls
  	  // outside the 0xFFFE mask.
  	  try{
	    value=Integer.parseInt(line1,16);
	  } catch (NumberFormatException ex) {
	    log.severe("Invalid register address: " + ex.getMessage());
	    return ( null );
	  }  
	  line1=Integer.toHexString((value<<1)&0xFFFE|ChecksumUtil.evenParity((value<<1)&0xFFFE,16,false));
 	  if( line1.length() < 4 ) {
		int n=4-line1.length();
		for (int i=0;i<n;i++) {
		  line1 = "0"+line1;
		}
	  }
	  
	}
	Command spi3[];
	// cs2 sends address and value as one 16-bit word, e.g. "16" and "AB" give 0x16AB.
	if( regType.equals("cs2") ) {
	  spi3=new Command[1];
	  spi3[0] = new ScriptCommand(16,"0x"+line+line1,0,"0xFFFF",regType);
	}
	else if( regType.equals("cs1") ) {
	  spi3=new Command[5];
      // cs1 sends the address word and then the value word while the gyro output is held at 0, and
      // reads a 32-bit HEX reply.
      spi3[0] = new OutputCommand(count,0);
      spi3[1] = new ScriptCommand(16,"0x"+line,0,"0xFFFF",true);
      spi3[2] = new ScriptCommand(16,"0x"+line1,0,"0xFFFF",true);
      spi3[3] = new ProtocolCommand("HEX",0,32);
      spi3[4] = new OutputCommand(count,1);
	}
	else {
	  log.severe("Invalid chip select");
	  return (null);
	}
	return (spi3);
  }

  
  
  /**
   * This device does not support writes from arrays.
   */
  @Override
  public final Command[] buildMacrosFromArray(String[] registerList,String category) {

	// Always throws, so callers must not request array writes for this sensor.
	throw new IllegalArgumentException("Not implemented for this sensor type" );
  }
  
  /**
   * Builds macro to reset the sensor.
   */
  @Override
  public final Command[] buildResetMacros() {
	// Three fixed 16-bit words go to cs2 and then two to cs1, in that order.
	Command[] tempCommands = new Command[5];
	  tempCommands[0]=new ScriptCommand(16,"0x0E0C",0,"0","cs2");
	  tempCommands[1]=new ScriptCommand(16,"0x0E05",0,"0","cs2");
	  tempCommands[2]=new ScriptCommand(16,"0x0E0F",0,"0","cs2");
	  
	  tempCommands[3]=new ScriptCommand(16,"0x003d",0,"0","cs1");
	  tempCommands[4]=new ScriptCommand(16,"0x0008",0,"0","cs1");
	return tempCommands;
  }
  
  /*
   * Returns a supply voltage in millivolts.
   */
@Override
public final int getMinVoltageMv() {
return 5000;
}

/*
 * Returns a supply voltage in millivolts.
 */
@Override
public final int getMaxVoltageMv() {
return 3300;
}

  
//*******************************parse and write*****************************
  /**
   * Parses text to create a SensorReading object.
   */
  @Override
  public final SensorReading parse(String text,long time) {
	// new reading
	SensorReading reading = new SensorReading(text);

	// strings for building raw data streams if needed
	StringBuilder fullRaw = new StringBuilder();

	// split text
	String[] fields = text.split("\\,");

	// register text
	String[] registerText = null;

	// used to read fields
	int i = 0;
	String tempText1 = null;
	String tempText2 = null;
	
	// Read time stamp using device if indicated
	if( started ) {
	  // The first field is the device time; the fields after it are then copied down so that
	  // fields[0] is the gyro word and fields[1] to fields[3] the accelerometer words, the same
	  // layout as without a time stamp, while i keeps walking the original positions.
	  reading.timeStamp = accumulateTime(fields[i++]);
	  // unwrap fields
	  fields[0] = fields[i++];
	  if( compensation ) {
		fields[1] = fields[i++];
		fields[2] = fields[i++];
		fields[3] = fields[i++];
	  }
	  if(extended) {
		// substring(2) drops the 0x prefix of each temperature field.
		tempText1=fields[i++].substring(2);
		tempText2=fields[i++].substring(2);
	  }
	  // streaming registers only in raw mode
	  if( hasSecondary ) {
		// allocate for registers
		registerText = new String[entries.size()];
		// device name is concatenation of registers unwrapped
		reading.deviceName = "";
		// parse registers
		for (int j = 0; j < registerText.length; j++) {
		  registerText[j] = fields[i++].substring(2);
		  // A cs2 register contributes characters 2 to 4 of its text; a cs1 register contributes
		  // characters 4 to 8.
		  if( !((Setting) entries.get(j)).getLabel().equals("Gyroscope") ) {
			reading.deviceName = reading.deviceName + registerText[j].substring(2, 4);
		  }
		  else {
			reading.deviceName = reading.deviceName + registerText[j].substring(4, 8);
		  }
		  // Register texts are joined by the separator with none after the last.
		  if( j < (registerText.length - 1)) {
			reading.deviceName = reading.deviceName + separator;
		  }
		}
	  }
	  // read data from digital input pins
	  reading.rawDataLines = new String[typeCodes.size()];
	  for (int j = 0; j < typeCodes.size(); j++) {
		reading.rawDataLines[j] = fields[i++].substring(2);
	  }
	} 
	else {
	  // adding timestamp
	  reading.timeStamp = accumulateTime("0x"+Integer.toHexString((int) time));

	  // Without a device time stamp the caller's time, cut to int, is used; temperatures follow
	  // the four data words with the accelerometer or the gyro word alone without it (fields[4]
	  // and fields[5] versus fields[1] and fields[2]), and no register fields are read.
	  if( compensation ) {
		i = 4;
	  if(extended) {
		i++;
		tempText1=fields[4].substring(2);
		i++;
		tempText2=fields[5].substring(2);
	    }
	  }
	  else {
		i = 1;
	  if(extended) {
		i++;
		tempText1=fields[1].substring(2);
		i++;
		tempText2=fields[2].substring(2);
	    }
	  }
	  // read data from digital input pins
	  reading.rawDataLines = new String[typeCodes.size()];
	  for (int j = 0; j < typeCodes.size(); j++) {
		reading.rawDataLines[j] = fields[i++].substring(2);
	  }
	}
	String motorCode[] = new String[4];
	// parse format words
	reading.ready = false;
	reading.filterEnabled = false;
	reading.status = 0;
	reading.batteryLevel = 0;
	try {
	  // fields[0] is 0x plus eight hex digits: characters 2 to 6 are the high 16 bits, and
	  // characters 6 onward, the low 16 bits, are the gyro rate text.
	  motorCode[0] = fields[0].substring(6);
	  // check low word for parity errors
	  try {
		// batteryLevel collects gyro flags: bit 0 for a parity error in either half, bit 1 when
		// bit 1 of the low half is clear; -1 marks text that did not parse.
		int fieldExStatus=0;
		fieldExStatus=Integer.parseInt(fields[0].substring(2,6),16);
		if(ChecksumUtil.checkParityLow(fieldExStatus, 16, false) ) {
		  reading.decoder.gyroParityError = true;
		  reading.batteryLevel = reading.batteryLevel | 0x0001;
		}
		int fieldBatStatus=0;
		try{
		  fieldBatStatus=Integer.parseInt(motorCode[0],16);
		} catch (NumberFormatException ex) {
		  log.severe(ex.getMessage());
		  reading.batteryLevel = -1;
		}
		if ( (fieldBatStatus & 2) != 2 ) {
		  Boolean correctionAttr=Boolean.valueOf(true);
		  reading.batteryLevel = reading.batteryLevel | 0x0002;
		}
		if( ChecksumUtil.checkParityLow(fieldBatStatus, 16, false) ) {
		  reading.decoder.gyroParityError = true;
		  reading.batteryLevel = reading.batteryLevel | 0x0001;
		}
	  } catch (NumberFormatException ex) {
		log.severe(ex.getMessage());
		reading.batteryLevel = -1;
	  }
	  // read accel
	  if( compensation ) {
		for (int j = 1; j < 4; j++) {
		  // Each accelerometer field is two 16-bit halves of status byte plus data byte; the data
		  // bytes at characters 4 to 6 and from 8 join into four digits, e.g. "0x02AB02CD" gives
		  // "ABCD".
		  motorCode[j] = fields[j].substring(4, 6) + fields[j].substring(8);
		  int tempStatus=0;
		  String stringTemp=fields[j].substring(2, 4);
		  try{
			tempStatus=Integer.parseInt(stringTemp,16);
			// Bit 0 of the status byte is the parity bit checked with its data byte; bit 1 clear
			// or bit 2 set counts as a framing error, and bits 3 to 6 go both into decoder flags
			// and into the same bits of status.
			int parity=0;
		
			if ( (tempStatus &1) == 1 ) {
			  parity=1;
			}
			if ( (tempStatus &2) != 2 ) {
			  reading.decoder.framingError = true;
			  reading.status = reading.status | 2;
			}
			if ( (tempStatus &4) == 4 ) {
			  reading.decoder.framingError = true;
			  reading.status = reading.status | 4;
			}
			if ( (tempStatus &8) == 8 ) {
			  reading.decoder.accelBit3Flag = true;
			  reading.status = reading.status | 8;
			}
			if ( (tempStatus &16) == 16 ) {
			  reading.decoder.accelBit4Flag = true;
			  reading.status = reading.status | 16;
			}
			if ( (tempStatus &32) == 32 ) {
			  reading.decoder.overflow = true;
			  reading.status = reading.status | 32;
			}
			if ( (tempStatus &64) == 64 ) {
			  reading.decoder.underflow = true;
			  reading.status = reading.status | 64;
			}
		  
			if( ChecksumUtil.checkParity(parity,Integer.parseInt(fields[j].substring(4, 6),16), 8,false) ) {
			  reading.decoder.accelParityError = true;
			  reading.status = reading.status | 1;
			}
		  } catch (NumberFormatException ex) {
			log.severe(ex.getMessage());
			// -2 and -3 tell which half failed to parse and replace any flags gathered so far.
			reading.status = -2;
		  }
		  stringTemp=fields[j].substring(6, 8);
		  try{
			tempStatus=Integer.parseInt(stringTemp,16);
			int parity=0;
			if ((tempStatus &1) == 1 ) {
			  parity=1;
			}
			if ( (tempStatus &2) != 2 ) {
			  reading.decoder.framingError = true;
			  reading.status = reading.status | 2;
			}
			if ( (tempStatus &4) == 4 ) {
			  reading.decoder.framingError = true;
			  reading.status = reading.status | 4;
			}
			if ( (tempStatus &8) == 8 ) {
			  reading.decoder.accelBit3Flag = true;
			  reading.status = reading.status | 8;
			}
			if ( (tempStatus &16) == 16 ) {
			  reading.decoder.accelBit4Flag = true;
			  reading.status = reading.status | 16;
			}
			if ( (tempStatus &32) == 32 ) {
			  reading.decoder.overflow = true;
			  reading.status = reading.status | 32;
			}
			if ( (tempStatus &64) == 64 ) {
			  reading.decoder.underflow = true;
			  reading.status = reading.status | 64;
			}
		  
			// check high word for parity errors
			if( ChecksumUtil.checkParity(parity,Integer.parseInt(fields[j].substring(8),16), 8,false) ) {
			  reading.decoder.accelParityError = true;
			  reading.status = reading.status | 1;
			}
		  } catch (NumberFormatException ex) {
			log.severe(ex.getMessage());
			reading.status = -3;
		  }
		}
	  }
	} catch (ArrayIndexOutOfBoundsException ex) {
	  // A field list shorter than the macro layout throws on indexing or substring, and the whole
	  // reading is dropped as null.
	  log.severe(ex.getMessage());
	  return (null);
	} catch (IndexOutOfBoundsException ex) {
	  log.severe(ex.getMessage());
	  return (null);
	}
	// ready marks any accelerometer flag or parse failure, and filterEnabled the same for the
	// gyro, so both act as error flags.
	if( reading.status.intValue() != 0 ) {
	  reading.ready = true;
	}
	// check filter status
	if( (reading.batteryLevel != null) && (reading.batteryLevel.intValue() != 0) ) {
	  reading.filterEnabled = true;
	}
	// TEMPERATURE LINE 
	if(extended) {
	// Gyro temperature is the raw value shifted right by 2, plus 3250, over 65; e.g. raw 260 gives
	// (65+3250)/65 = 51.0 degrees C.
	int raw=ChecksumUtil.parseHexUnwrap(tempText1,32767);
	  reading.gyroTemperature = (((int)(raw >>2))+3250)/65.0;
	  raw=ChecksumUtil.parseHexUnwrap(tempText2,32767);
	  // The accelerometer formula depends on accelType from parseConfig: for type 1, raw>>4 of 31
	  // gives 45+31/3.1 = 55.0; otherwise raw>>4 of 512 gives 23.0.
	  if(accelType==1) {
		reading.accelTemperature = 45.0+((int)(raw >>4))/3.1;
	  }
	  else {
		reading.accelTemperature = 23.0+(-512+(int)(raw >>4))/3.2;
	  }
	  reading.temperatureUnit = "\u00b0C";
	}
	// build raw data stream in user's specified format
	fullRaw.append(reading.timeStamp);
	fullRaw.append(separator);
	fullRaw.append(motorCode[0]);
	// The raw stream lists accelerometer words Z, Y, X as the header does; a single-axis
	// accelerometer adds only its first word.
	if( compensation ) {
	  if( accelType == 1 ) {
		fullRaw.append(separator);
		fullRaw.append(motorCode[1]);
	  }
	  else {
		if( accAxisEnabled[2] ) {
		  fullRaw.append(separator);
		  fullRaw.append(motorCode[3]);
		}
		if( accAxisEnabled[1] ) {
		  fullRaw.append(separator);
		  fullRaw.append(motorCode[2]);
		}
		if( accAxisEnabled[0] ) {
		  fullRaw.append(separator);
		  fullRaw.append(motorCode[1]);
		}
	  }
	}
	if(extended) {
		fullRaw.append(separator);
		fullRaw.append(tempText1);
		fullRaw.append(separator);
		fullRaw.append(tempText2);
		}
	if( reading.rawDataLines != null ) {
	  for (int j = 0; j < reading.rawDataLines.length; j++) {
		fullRaw.append(separator);
		fullRaw.append(reading.rawDataLines[j]);
	  }
	}
	if( registerText != null ) {
	  for (int j = 0; j < registerText.length; j++) {
		fullRaw.append(separator);
		fullRaw.append(registerText[j]);
	  }
	}
	reading.rawDataStream = fullRaw.toString();
	// unwrap data and convert
	double[] data = new double[4];
	// Without the accelerometer only the gyro word is converted, and data[1] to data[3] stay 0.
	int nFields = 4;
	if( !compensation ) {
	  nFields = 1;
	}
	int raw;
	for (int j = 0; j < nFields; j++) {
	  // Each word is read by parseHexUnwrap with 32767, shifted right by its LSB shift, then
	  // divided: the gyro by gyroSensitivity[0], accelerometer axes by divisor, or by 1 when
	  // enabled. E.g. gyro raw 400, shift 2, sensitivity 50 gives 100/50 = 2.0.
	  raw = ChecksumUtil.parseHexUnwrap(motorCode[j],32767);
	  if( j == 0 )
		raw >>= gyroLsbShift;
	  else {
		raw >>= accLsbShift;
	  }
	  
	  double div=divisor;
	  if(j==0) {
		div =gyroSensitivity[j];
	  }
	  if(enabled) {
		div=1.0;
	  }
      data[j] = (raw) / (div);
	}
	// indexes of the accelerometer axes in data
	int accelX=1;
	int accelY=2;
	int accelZ=3;
	// populate reading using axes enables
	if( gyroAxisEnabled[0] ) {
	  reading.gyroX = data[0];
	  reading.gyroXUnfiltered = data[0];
	}
	if( gyroAxisEnabled[1] ) {
	  reading.gyroY = data[0];
	  reading.gyroYUnfiltered = data[0];
	}
	if( gyroAxisEnabled[2] ) {
	  reading.gyroZ = data[0];
	  reading.gyroZUnfiltered = data[0];
	}
	if( compensation ) {
	  if( accelType == 1 ) {
		// a single accelerometer word is used for all axes
		if( accAxisEnabled[0] ) {
		  reading.accelX = data[accelX];
		  reading.accelXUnfiltered = data[accelX];
		}
		if( accAxisEnabled[1] ) {
		  reading.accelY = data[accelX];
		  reading.accelYUnfiltered = data[accelX];
		}
		if( accAxisEnabled[2] ) {
		  reading.accelZ = data[accelX];
		  reading.accelZUnfiltered = data[accelX];
		}
	  }
	  else {
		if( accAxisEnabled[0] ) {
		  reading.accelX = data[accelX];
		  reading.accelXUnfiltered = data[accelX];
		}
		if( accAxisEnabled[1] ) {
		  reading.accelY = data[accelY];
		  reading.accelYUnfiltered = data[accelY];
		}
		if( accAxisEnabled[2] ) {
		  reading.accelZ = data[accelZ];
		  reading.accelZUnfiltered = data[accelZ];
		}
	  }
	}
	return (reading);
  }
  /**
   * Writes text to buffered writer containing reading data.
   */
  @Override
  public final void writeRecord(BufferedWriter output,SensorReading reading,String decimalSeparator) throws IOException {
    // write time stamp
	if( reading.timeStamp != null ) {
	  // Columns follow formatHeader: time stamp, one gyro value, accelerometer Z, Y, X, resultant,
	  // two temperatures, pins, then registers or status.
	  output.write(reading.timeStamp + separator);
	}
	// write gyro data
	if( reading.gyroZ != null ) {
	  // Only one gyro value is written, the first non-null of Z, Y, X, matching the single Rate
	  // column.
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.gyroZ.doubleValue(),RoundingMode.HALF_UP)+separator);
	}
	else if( reading.gyroY != null )
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.gyroY.doubleValue(),RoundingMode.HALF_UP)+separator);
	else if( reading.gyroX != null ) {
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.gyroX.doubleValue(),RoundingMode.HALF_UP)+separator);
	}
	// write acceleration data
	if( reading.accelZ != null )
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.accelZ.doubleValue(),RoundingMode.HALF_UP)+separator);
	if( reading.accelY != null )
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.accelY.doubleValue(),RoundingMode.HALF_UP)+separator);
	if( reading.accelX != null )
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.accelX.doubleValue(),RoundingMode.HALF_UP)+separator);
	// write the acceleration resultant
	if( reading.resultantAccel != null ) {
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',decimalSeparator,reading.resultantAccel.doubleValue(),RoundingMode.HALF_UP)+separator);
	}
	
	if( reading.gyroTemperature != null ) {
	  // Temperatures pass "#0.00" in the place where the other values pass decimalSeparator.
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',"#0.00",reading.gyroTemperature.doubleValue(),RoundingMode.HALF_UP)+separator);
	}
	
	if( reading.accelTemperature != null ) {
	  output.write(ChecksumUtil.formatDecimalLocale(Locale.US,'.',"#0.00",reading.accelTemperature.doubleValue(),RoundingMode.HALF_UP)+separator);
	}
	// write raw strings with data from digital input pins
	if( reading.rawDataLines != null ) {
	  for (int j = 0; j < reading.rawDataLines.length; j++) {
		output.write(reading.rawDataLines[j] + separator);
	  }
	}
	// write raw strings with data from registers or flags readings if in raw
	// mode
	if( hasSecondary ) {
	  // deviceName is already separator-joined register text, so no separator follows it.
	  output.write(reading.deviceName);
	}
	else {
	  // write data ready or status if enabled
	  if( reading.batteryLevel != null ) {
		// The gyro status column shows 1 when no gyro flag was set (batteryLevel 0) and 0
		// otherwise, including -1 for text that did not parse.
		if( (reading.batteryLevel.intValue() == 0) ) {
		  output.write("1" + separator);
		}
		else {
		  output.write("0" + separator);
		}
	  }
	  // The accelerometer status column is written only with the accelerometer, as in the header,
	  // and ends the record without a separator.
	  if( reading.status != null && compensation ) {
		if( reading.status.intValue() == 0 ){
		  output.write("1");
		}
		else {
		  output.write("0");
		}
	  }
	}
  }
  
}
