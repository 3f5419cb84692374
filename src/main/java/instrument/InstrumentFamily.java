package instrument;

/**
 * Instrument families the app has record translators for.
 */
public enum InstrumentFamily {
    PAT_FAMILY
}
