/*
 * Holds a named address with its radix text; the constructor checks that the address is an integer
 * or a colon-separated pair such as "5:10" and throws NumberFormatException otherwise.
 */
package unnamed;

public final class AddressRange {
	public String format;
	public String name;
	public String address;
	
	public AddressRange(Setting setting, String addr, String name_, String radix, String numbers) {
		address = addr;
		name = name_;
		format = radix;
		
		String[] rangeNums;
		final String rangeSep = ":";
		
		if (addr.indexOf((int)rangeSep.charAt(0)) == -1) {
			Integer.parseInt(addr);
		}
		else {
			rangeNums = addr.split(rangeSep);
			Integer.parseInt(rangeNums[0]);
			Integer.parseInt(rangeNums[1]);
		}	
	}
}
