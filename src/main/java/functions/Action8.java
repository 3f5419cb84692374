package functions;

import function.FunctionBase;

/**
 * Declares no methods of its own beyond those of FunctionBase.
 */
public interface Action8 extends FunctionBase { }
