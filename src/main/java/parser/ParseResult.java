/*
 * Status codes returned by parser calls: NoError marks success, and each other constant names a
 * kind of failure.
 */
package parser;

/**
 * Outcome of a RecordParser call.
 */
public enum ParseResult {
    NoError,
    ToShortLine,
    EmptyLine,
    EmptySchemaFile,
    ParsingCrcError,
    ParsingUnknownException,
    ParametersCountMismatch,
    ParsingError,
    ParsingInstrumentError,
    ParsingRCDException
}
