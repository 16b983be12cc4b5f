/*
 * Builds device script commands as text in the inherited text field: SPI transfers in several
 * argument forms, a VMEAS command, and two WAIT forms. Each string ends with a semicolon.
 */
package unnamed;

public class ScriptCommand extends Command {
        
    /**
     * Produces SPI,stages,register,dig,mask;, e.g. (8, 0x15, 8, 0xFFFF) gives
     * SPI,8,0x15,8,0xFFFF;.
     */
    public ScriptCommand(int stages, String register, int dig, String mask)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SPI").
            append(",").
            append(stages).
            append(",").
            append(register).
            append(",").
            append(dig).
            append(",").
            append(mask).
            append(";");
            text = sb.toString();
   }

    /**
     * When wait is true, a trailing manual field is added; buildReadRegisterMacros uses this form
     * with wait true.
     */
    public ScriptCommand(int stages, String register, int dig, String mask, boolean wait)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SPI").
            append(",").
            append(stages).
            append(",").
            append(register).
            append(",").
            append(dig).
            append(",").
            append(mask);
        if(wait)
        {
            sb.append(",").
            append("manual");
        }
            sb.append(";");
            text = sb.toString();
   }
   
   /**
    * Adds a chip-select field and rejects a null CS with NullPointerException, e.g.
    * SPI,8,0x15,8,0xFFFF,cs1;.
    */
   public ScriptCommand(final int stages, final String reg, final int dig, final String mask, final String CS)
   {
	   if(CS==null)
	   {
		   throw new NullPointerException("CS must not be null.");
	   }
	   
	   StringBuilder sb = new StringBuilder();
	   sb.append("SPI").
	   append(",").
	   append(stages).
	   append(",").
	   append(reg).
	   append(",").
	   append(dig).
	   append(",").
	   append(mask).
	   append(",").
	   append(CS).
	   append(";");
	   text = sb.toString();
   }
	
   /**
    * Two-field form that produces SPI,register,data;.
    */
   public ScriptCommand(String register, String data)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SPI").
            append(",").
            append(register).
            append(",").
            append(data).
            append(";");
            text = sb.toString();
    }

   /**
    * Produces VMEAS,dig,csPair,val,0,format;, where the fourth field is the literal 0 for every
    * value of offset.
    */
   public ScriptCommand(int dig, final String csPair, final int val, int offset, String format)
   {

       text = "VMEAS";
       text = text + "," + String.valueOf(dig);
       text = text + "," + csPair;
       text = text + "," + String.valueOf(val);
       text = text + "," + "0";
       text = text + "," + format;
       text = text + ";";
   }
   
   /**
    * Produces WAIT,whole; with .frac appended only when frac is positive, e.g. (3, 5) gives
    * WAIT,3.5; and (3, 0) gives WAIT,3;.
    */
   public ScriptCommand(int whole, int frac)
   {
   	StringBuilder sb = new StringBuilder();

	sb.append("WAIT,");
	sb.append(whole);
	
	if(frac > 0)
	{
		sb.append(".");
		sb.append(frac);
	}
		
	sb.append(";");
       
      text = sb.toString();
   }

   /**
    * Interval form WAIT,INTERVAL,x;, e.g. 3000 gives WAIT,INTERVAL,3000;.
    */
   public ScriptCommand(final int x)
   {
	   text = "WAIT,INTERVAL";
       text = text + "," + x;
       text = text + ";";
   }

   
}
