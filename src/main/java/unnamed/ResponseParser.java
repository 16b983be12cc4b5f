/*
 * Static helpers that pull fields out of CRLF-separated device replies and compute expected macro
 * response sizes. countFrames unwraps 0xFF-framed chunks and counts the DONE markers in their
 * payloads, and joinChunks strips those markers and line breaks from text output.
 */
package unnamed;

public final class ResponseParser extends CommandFormatter {
    
	/**
	 * Marker counted by countDoneMarkers and removed by joinChunks; it includes the surrounding
	 * CRLFs.
	 */
	private static String doneMarker = "\r\nDONE\r\n";
	
    /**
     * Returns the text between the first and second dash of the first line that has a dash, after
     * leading CRLFs are stripped, e.g. FW-1.4.2 gives 1.4.2. Only the first two lines are checked,
     * and null is returned when neither has a dash.
     */
    public static String parseVersion(String s)
    {
    	if(s == null)
    		return null;
    	
    	while(s.startsWith("\r\n"))
    	{
    		s = s.substring(2);
    	}
    	
    	String[] response;
    	
    	if((response = s.split("\r\n")) == null)
    		return null;
    	
        String[] chunks = null;
    	
    	if((chunks = response[0].split("-")).length < 2)
        {
        	if(response.length > 1)
        	{
        		if((chunks = response[1].split("-")).length < 2)
        		{
        			return null;
        		}
        	}
        	else
        	{
        		return null;
        	}
        }

        return chunks[1].trim();
    }
    
    /**
     * Returns the line right after the one starting with "Supported extension boards:", scanning
     * from the second line. An empty following line makes the scan continue, and null is returned
     * when no usable line is found.
     */
    public static String parseExtensionBoards(String s)
    {
    	if(s == null)
    		return null;
    	
    	String version = null;
    	
    	String[] response;
    	
    	if((response = s.split("\r\n")) == null)
    		return null;
    	
    	int count = 0;
    	
    	while(version == null || version.equals(""))
    	{
    		count++;
    		
    		if(count > (response.length - 1))
			{
    			return null;
			}
    		
    		if(response[count].startsWith("Supported extension boards:"))
    		{
    			version = (count + 1 < response.length) ? response[count + 1] : null;
    		}
    	}
        
        return version;
    }
    
    /**
     * Uses the same scan as parseExtensionBoards, keyed on lines starting with "Macro command".
     */
    public static String parseMacroCommand(String s)
    {
    	if(s == null)
    		return null;
    	
    	String version = null;
    	
    	String[] response;
    	
    	if((response = s.split("\r\n")) == null)
    		return null;
    	
    	int count = 0;
    	
    	while(version == null || version.equals(""))
    	{
    		count++;
    		
    		if(count > (response.length - 1))
			{
    			return null;
			}
    		
    		if(response[count].startsWith("Macro command"))
    		{
    			version = (count + 1 < response.length) ? response[count + 1] : null;
    		}
    	}
        
        return version;
    }
    
    
    /**
     * Computes the expected response length as one per # in the macro plus a data length from its
     * chunks. *10 sets the data length to samples and *11 to 1. *12 and *24 use the second comma
     * field and *22 the third; there, "all" means samples and otherwise each non-0 character
     * counts one, e.g. #*12,1101 gives 1 + 3 = 4. A *12 or *24 chunk with no comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int computeCommandLength(String macro, int samples)
    {
    	if(macro == null)
    		return 0;
    	
    	int macroLength = 0;
		
    	int count = 0;
	
    	int pos = 0;
    	while (pos != -1) 
    	{
    	    if ((pos = macro.indexOf("#", pos)) != -1) 
    	    {
    	        count++;
    	        pos++;
    	    }
    	}
    	
		String[] chunks = macro.split("#");
		    	
    	for(String s : chunks)
    	{
			if(s.startsWith("*10"))
			{
				macroLength = samples;
			}
			else if(s.startsWith("*11"))
			{
				macroLength = 1;
			}
			else if(s.startsWith("*12")||s.startsWith("*24"))
			{
				String[] macroChunks = s.split(",");
				
				if(macroChunks[1].toLowerCase().equals("all"))
				{
					macroLength = samples;
				}
				else
				{
					for(String macroChunk : macroChunks[1].split("0"))
					{
						macroLength += macroChunk.length();
					}
				}
			}
			else if(s.startsWith("*22"))
			{
				String[] macroChunks = s.split(",");
				
				if(macroChunks.length > 2)
				{
					if(macroChunks[2].toLowerCase().equals("all"))
					{
						macroLength = samples;
					}
					else
					{
						for(String macroChunk : macroChunks[2].split("0"))
						{
							macroLength += macroChunk.length();
						}
					}
				}
			}
    	}
    	
		return count + macroLength;
    }
    
   
    /**
     * Counts occurrences of the CRLF DONE CRLF marker, resuming one character past each match.
     */
    public static int countDoneMarkers(String s)
    {
    	int j = 0;

    	int pos = 0;
    	while (pos != -1) 
    	{
    	    if ((pos = s.indexOf(doneMarker, pos)) != -1) 
    	    {
    	        j++;
    	        pos++;
    	    }
    	}
    	
    	return j;
    }

    /**
     * Walks frames made of 0xFF, a length byte L, one more byte, then L payload characters,
     * concatenating the payloads and counting DONE markers in them. Returns -1 when a frame does
     * not start with 0xFF and -2 when a frame runs past the end of the string.
     */
    public final int countFrames(String s) {
        
    	int i = Integer.MIN_VALUE;
    
    	String j = "";

        try
        {
            String remainder = s;
            while(remainder.length() > 0)
            {
            	// each frame starts with 0xFF and a length byte; the payload begins at offset 3
            	i = (byte)remainder.charAt(0);
            	byte x = (byte)remainder.charAt(1);
                if(i==-1)
                {
                    // For example, a frame with length byte 2 spans 5 characters with its payload
                    // at offsets 3 and 4, and the next frame starts at offset 5.
                    int sl = (int)x & 0xff;
                    String myString = remainder.substring(0, sl + 3);
                    j = j + myString.substring(3, sl + 3);
                    i = sl + 3;
                }
                else
                {
                    return -1;
                }
                remainder = remainder.substring(i);
            }
            return countDoneMarkers(j);
        }
        catch(IndexOutOfBoundsException e) 
        {
        	return -2;
		}
    }
    
    
    /**
     * Drops every DONE marker, then deletes every remaining CRLF, e.g. A, marker, B, CRLF, C
     * becomes ABC.
     */
    public static String joinChunks(String s)
    {
		String[] stringArray = s.split(doneMarker);

		StringBuilder sb = new StringBuilder();
						    		
		for (String stringArray1 : stringArray) 
		{					
			sb.append(stringArray1);
		}
		
	     int pos = 0;
	     while (pos != -1) 
	     {
	         if ((pos = sb.indexOf("\r\n", pos)) != -1) 
	         {
	        	 sb = sb.replace(pos, pos + 2, ""); 
	         }
	     }
	     
	     return sb.toString();
    }
}
