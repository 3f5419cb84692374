/*
 * Result categories. getAll returns a new array with every constant in declaration order, so
 * callers may modify it freely.
 */
package app.measurement;

public enum ResultKind {
    Result,
    Results,
    MainResult,
    Param,
    Limit,
    NoStatusResult,
    Status,
    Undefined;
    
    ResultKind(){}
    
    public static ResultKind [] getAll()
    {
    	return new ResultKind[]{
    	    Result,
    	    Results,
    	    MainResult,
    	    Param,
    	    Limit,
    	    NoStatusResult,
    	    Status,
    	    Undefined};
    	}
    
}
