package autotest;

/**
 * Outcome of an autotest upload to the instrument.
 */
public enum AutotestResult {
    UPLOADOK,
    UPLOADFAIL,
    UPLOAD_NOAUTOTEST_SELCTED,
    FUNCTIONNOTSUPPORTED
}
