/*
 * Builds a short RCD text such as "RCD / 22.0 ms" from a slash-separated QR string. The version
 * prefix picks the layout: V2, V3 and V33 codes read F:4 or F:62 groups, V31 and V34 codes read
 * M:73 groups, and any other prefix gives "?". Fields inside a group are colon-separated, and each
 * matching group appends its own text with no separator between them.
 */
package app.label;

public abstract class RcdFormatter {

    public static String formatRcdResult(String qrContent) {
        StringBuilder rcdResult = new StringBuilder();
        // groups.length can be 0, for example for "/", which leaves the result empty.
        String[] groups = qrContent.split("/");
        if(groups.length>0){
            if(qrContent.startsWith("V3/") || qrContent.startsWith("V2/") || qrContent.startsWith("V33/")) {
                // Measurements are read only when the second group starts with 42, N or 54;
                // otherwise the result stays empty. groups[1] must exist.
                if(groups[1].startsWith("42") || groups[1].startsWith("N") ||groups[1].startsWith("54")){
                    for(String group :groups){
                        if (group.startsWith("F:4") || group.startsWith("F:62")) {
                            rcdResult.append("RCD / ");
                            // The regex splits on runs of two or more slashes; sub1[0] is the text
                            // before the first such run.
                            String[] sub1 = group.split("//+", -1);
                            // only first measurement is interesting
                            String[] sub = sub1[0].split(":");
                            // sub[2] picks the mode. Modes 0 and 1 need at least six fields and
                            // append the first token of sub[5], minus the unit marker, as unparsed
                            // text. Any other mode leaves just "RCD / ".
                            if (sub[2].equalsIgnoreCase("0")) {
                                String maxString = sub[5].split(" ", -1)[0].replace("\u0024\u0033E","");
                                rcdResult.append(maxString);
                                rcdResult.append(" ms");
                            } else if (sub[2].equalsIgnoreCase("1")) {
                                String rampString = sub[5].split(" ", -1)[0].replace("\u0024\u0033E","");
                                rcdResult.append(rampString);
                                rcdResult.append(" ms");
                            } else if (sub[2].equalsIgnoreCase("2")) {
                                String ru = sub[5].split(" ", -1)[0];
                                String ruNoUnit = ru.replace("\u0024\u0033E","");
                                String rx = sub[6].split(" ", -1)[0];
                                String rxNoUnit = rx.replace("\u0024\u0033E","");
                                // Unparsable values count as 0.0 and the larger one wins, printed
                                // by Double's toString: ru "18.5" and rx "22" give "22.0 ms"; on a
                                // tie ruD is appended.
                                double ruD,rxD;
                                try {
                                    ruD = Double.valueOf(ruNoUnit);
                                } catch (NumberFormatException e) {
                                    ruD = 0.0;
                                }
                                try {
                                    rxD = Double.valueOf(rxNoUnit);
                                } catch (NumberFormatException e) {
                                    rxD = 0.0;
                                }
                                if(rxD>ruD){
                                    rcdResult.append(rxD);
                                }
                                if(ruD>rxD){
                                    rcdResult.append(ruD);
                                }
                                if(ruD==rxD){
                                    rcdResult.append(ruD);
                                }
                                rcdResult.append(" ms");
                            } else if (sub[2].equalsIgnoreCase("3")) {
                                // The maximum over fields 4 to 9 starts at 0.0, so all-negative or
                                // unparsable values print "0.0 ms"; this mode needs ten fields.
                                Double maxVal = 0.0;
                                for (int i = 4; i <= 9; i++) {
                                    String currentVal = sub[i].split(" ", -1)[0].replace("\u0024\u0033E","");
                                    double doubleVal;
                                    try {
                                        doubleVal = Double.valueOf(currentVal);
                                    } catch (NumberFormatException e) {
                                        doubleVal = 0.0;
                                    }
                                    if (doubleVal > maxVal) {
                                        maxVal = doubleVal;
                                    }
                                }
                                rcdResult.append(maxVal);
                                rcdResult.append(" ms");
                            }
                        }
                    }
                }
            } else if(qrContent.startsWith("V31/") || qrContent.startsWith("V34/")) {
                for (String group : groups) {
                    if (group.startsWith("M:73")) {
                        rcdResult.append("RCD / ");
                        String[] sub = group.split(":");
                        Double maxVal = 0.0;
                        // Same maximum as mode 3 but over fields 3 to 7 of an M:73 group, so at
                        // least eight fields are needed.
                        for (int i = 3; i <= 7; i++) {
                            String currentVal = sub[i].split(" ", -1)[0].replace("$3E","");
                            double doubleVal;
                            try {
                                doubleVal = Double.valueOf(currentVal);
                            } catch (NumberFormatException e) {
                                doubleVal = 0.0;
                            }
                            if (doubleVal > maxVal) {
                                maxVal = doubleVal;
                            }
                        }
                        rcdResult.append(maxVal);
                        rcdResult.append(" ms");
                    }
                }
            } else {
                rcdResult.append("?");
            }
        }

        return rcdResult.toString();
    }
}
