/*
 * Outcome states. getAll returns a fresh array of all five in declaration order.
 */
package app.measurement;

public enum ResultStatus
  {
		Ok, No_Result, Fail, Cancel,Nothing;
   
   ResultStatus(){} 
   
    public static ResultStatus[] getAll(){
	return new ResultStatus[]{
	    Ok,
	    No_Result,
	    Fail,
	    Cancel,
	    Nothing
	};
    }
}
