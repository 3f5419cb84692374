package db.collation;

/*
 * Enumeration of collation sequences
 */

public enum Collation {
	/**
	 * Declaration order sets ordinal() and compareTo, so reordering or inserting constants changes
	 * both.
	 */
	NONE,
	BINARY,
	NOCASE,
	RTRIM,
	LOCALIZED,
	UNICODE;

	Collation() {

	}

}
