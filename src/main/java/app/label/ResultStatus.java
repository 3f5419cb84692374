package app.label;

/**
 * Decode result data from QR code.
 */
public abstract class ResultStatus {

    // codes for result
    public static int RESULT_PASS = 0;
    /**
     * getResultCode returns only these three values.
     */
    public static int RESULT_FAIL = 2;
    public static int RESULT_ERROR = 5;

    // labels for pass/fail/error
    public static String[] PASS_LABELS = new String[] {"PASS", "DOBER", "RICHTIG", "GOED", "VYHOVUJE", "BUONO", "VYHOVUJE", "DOBRY", "BON"};
    public static String[] FAIL_LABELS = new String[] {"FAIL", "SLAB", "FALSCH", "FOUT", "NEVYHOVUJE", "ERRORE", "NEVYHOVUJE", "ZŁY", "ECHEC"};

    public static class ApplianceInfo {
        public String applianceCode;
        public int retestPeriod;
        public boolean invalid;

        public ApplianceInfo(String code) {
            applianceCode = code;
        }

        public int getRetestPeriod() {
            return retestPeriod;
        }

        /**
         * Codes not starting with "A" are always valid with period 0. For "A" codes, only 3 or 4
         * colon parts set the period from the last part, so "A:x:12" gives 12. A non-numeric
         * period marks the code invalid.
         */
        public ApplianceInfo parseAppliance() {
            retestPeriod = 0;
            if(applianceCode.startsWith("A")) {
                String[] parts = applianceCode.split(":");
                if(applianceCode.length()<3) {
                    invalid = true;
                    return this;
                }
                try {
                    if(parts.length == 3) {
                        retestPeriod = Integer.parseInt(parts[2]);
                    }
                    if(parts.length == 4) {
                        retestPeriod = Integer.parseInt(parts[3]);
                    }
                } catch (NumberFormatException ex) {
                    System.out.println("Couldn get status for appliance from QR:" + ex.getMessage());
                    invalid = true;
                    return this;
                }
            }
            invalid = false;
            return this;
        }

        public boolean isInvalid() {
            return invalid;
        }
    }

    /**
     * A holder object that represents result of QR code parsing.
     */
    public static class QrResult {
        /**
         * True if default result is overridden in QR parsing, false if default parsing is used.
         */
        public boolean overridden;
        public int resultCode;
    }

    public static enum QrVersion {
        V2, V3, V31, V32, UNKNOWN;

        public static QrVersion[] allVersions() {
            return new QrVersion[]{V2, V3, V31, V32, UNKNOWN};
        }
    }

    /**
     * Translates result with matching against known pass values. {@see PASS_LABELS}
     * The fail label at the same index as the matched pass label is returned.
     * @param result result input
     * @return matching fail label, or the first fail label if nothing matches
     */
    public static String translateResult(String result) {
        // Matching is exact and case-sensitive after trimming. Duplicate pass labels resolve to
        // the first index. Any unmatched text, including a fail label, yields FAIL_LABELS[0].
        for(int i =0;i<PASS_LABELS.length;i++) {
            if(PASS_LABELS[i].equals(result.trim())) {
                return FAIL_LABELS[i];
            }
        }
        return FAIL_LABELS[0];
    }

    /**
     * Normalize QR code string: the third part is replaced by the appliance code with its last character changed to 2.
     *
     * @param qrString qr code that was not cleaned up
     * @return normalized QR code string
     */
    public static String normalizeQrCode(String qrString) {
        // The -1 limit keeps trailing empty parts, so the rebuilt string keeps every slash. If
        // several parts start with "A:", the last one wins.
        String[] qrParts = qrString.split("/", -1);
        String applianceCode = null;
        // find the appliance code part
        if (qrParts.length > 1) {
            for(String qrsub : qrParts) {
                if(qrsub.startsWith("A:")) {
                    applianceCode = qrsub;
                }
            }
        }
        StringBuffer build = new StringBuffer();
        for(int i = 0;i<qrParts.length;i++) {
            // Throws NullPointerException when there are three or more parts and none starts with
            // "A:". Example: "V2/x/A:1:5" becomes "V2/x/A:1:2".
            if(i == 2) {
                // replace the last character of the appliance code with 2
                build.append(applianceCode.substring(0,applianceCode.length()-1) + "2");
            } else {
                build.append(qrParts[i]);
            }
            if(i<qrParts.length-1) {
                build.append("/");
            }
        }
        return build.toString();
    }

    /**
     * Parse QR content and return status code. It can return arbitrary code that can be used to determine status of the QR.
     *
     * @param qrContent QR content to be parsed
     * @return status code
     */
    public static int getResultCode(String qrContent) {
        // V3 is routed to evaluateV31; V31, V32 and unrecognised versions, including V33 and V34,
        // always give RESULT_ERROR.
        int resultOnError = RESULT_ERROR;
        QrVersion version = detectVersion(qrContent);
        switch (version) {
            case V2:
                 return evaluateV2(qrContent);
            case V31:
                 return resultOnError;
            case V3:
                 return evaluateV31(qrContent);
            case V32:
                 return resultOnError;
            case UNKNOWN:
                default:
                 return resultOnError;
        }
    }

    /**
     * Detects version of QR code to perform ospecific processing
     *
     * @param qrContent content to detect version for
     * @return detected version
     */
    public static QrVersion detectVersion(String qrContent) {
        // The trailing slash keeps "V31/" and "V32/" from matching V3, so check order does not
        // matter.
        if (qrContent.startsWith("V2/")) {
            return QrVersion.V2;
        }
        if (qrContent.startsWith("V3/")) {
            return QrVersion.V3;
        }
        if (qrContent.startsWith("V31/")) {
            return QrVersion.V31;
        }
        if (qrContent.startsWith("V32/")) {
            return QrVersion.V32;
        }
        return QrVersion.UNKNOWN;
    }

    public static int evaluateV2(String qr) {
        // Sums field 3 of every "F:" group, and any positive sum means fail. "F:1:x:0" and
        // "F:2:x:1" sum to 1, giving RESULT_FAIL. Groups with fewer than four fields throw
        // uncaught.
        String[] qrMeasur = qr.split("/");
        int result = 0;
        for (String single : qrMeasur) {
            if(single.startsWith("F:")) {
                String[] meas = single.split(":");
                try {
                    result += Integer.parseInt(meas[3]);
                } catch (NumberFormatException ex) {
                    System.out.println("Couldn get status for measurement from QR:" + ex.getMessage());
                    return RESULT_ERROR;
                }
            }
        }
        if(result>0) {
            return RESULT_FAIL;
        } else {
            return RESULT_PASS;
        }
    }

    /**
     * Same rule as evaluateV2, applied to V3 content.
     */
    public static int evaluateV31(String qr) {
        String[] qrMeasur = qr.split("/");
        int result = 0;
        for (String single : qrMeasur) {
            if(single.startsWith("F:")) {
                String[] meas = single.split(":");
                try {
                    result += Integer.parseInt(meas[3]);
                } catch (NumberFormatException ex) {
                    System.out.println("Couldn get status for measurement from QR:" + ex.getMessage());
                    return RESULT_ERROR;
                }
            }
        }
        if(result>0) {
            return RESULT_FAIL;
        } else {
            return RESULT_PASS;
        }
    }

    /**
     * For some types of tests we have all details.
     * @param qr qr code to process
     * @return true if qr content is in format for direct parsing
     */
    public static boolean isDetailedV3(String qr) {
        // V2 always counts as detailed; V3 counts only when its second group starts with "54".
        if(detectVersion(qr) == QrVersion.V2) {
            return true;
        }
        if (detectVersion(qr) == QrVersion.V3 && qr.split("/")[1].startsWith("54")) {
            return true;
        }
        return false;
    }

    public static QrResult parseResult(String qrContent) {
        QrResult qrRes = new QrResult();
        int defaultResult = getResultCode(qrContent);
        qrRes.resultCode = defaultResult;
        // evaluate appliance info
        String[] qrInfo = qrContent.split("/");
        // Requires at least three groups, or qrInfo[2] throws.
        ApplianceInfo applianceInfo = new ApplianceInfo(qrInfo[2]).parseAppliance();
        if(applianceInfo.isInvalid()) {
            // return error as retest code
            qrRes.overridden = true;
            qrRes.resultCode = RESULT_ERROR;
            return qrRes;
        }
        // resultCode already holds defaultResult, so this only sets overridden when the retest
        // period differs from the code. Period 12 with code 0 keeps 0 but sets overridden.
        if (applianceInfo.getRetestPeriod() != defaultResult) {
            qrRes.overridden = true;
            qrRes.resultCode = defaultResult;
        }
        return qrRes;
    }
}
