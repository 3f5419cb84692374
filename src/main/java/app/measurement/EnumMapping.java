/*
 * Plain holder pairing a name with an int value and an index; FunctionObject groups these mappings
 * by index.
 */
package app.measurement;

public class EnumMapping 
{
	public String name;
	public int  value;
	public int index;
	
	public EnumMapping(String name,int value, int index)
	{
		this.name=name;
		this.value=value;
		this.index=index;		
	}

	public int getIndex() {
		return index;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

}
