/*
 * Time window, as Joda DateTime start and end, that groups measurement items with an arbitrary
 * payload.
 */
package app.measurement;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ScheduleRecord
{
	public DateTime startTime=null;
	public DateTime endTime=null;
	public List <MeasurementItem> items;
	public Object payload =null;
	
	public ScheduleRecord()
	{
		items=new  ArrayList <MeasurementItem> ();
		
	}
}
