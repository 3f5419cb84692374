/*
 * Turns a set of answers about an appliance into a High or Low risk, then looks up inspection,
 * check and test intervals for it in a fixed table. The constructor stores the answers twice: in
 * static fields shared by all instances, which the static getRisk and computeRisk read, and in
 * private per-instance copies, which lookupRetest reads. lookupRetest joins equipment, use and
 * device class into one string, and RiskCategory.findByKey appends the risk and scans the enum for
 * a description equal to the result, ignoring case. A RetestResult carries the matched intervals,
 * or "N/A" in each when no row matches.
 */
package app.risk;

/**
 * Risk assessment that looks up the inspection and test intervals for an appliance.
 */
public class RiskAssessment {
    /**
     * Shared by every instance and overwritten by each constructor call, so they hold the answers
     * of the most recently built assessment. They are null until the first instance is
     * constructed, and until then the static risk methods throw NullPointerException.
     */
    public static String training, protection, frequency, parameters;
    public String equipment, use, deviceClass;
    /**
     * Per-instance copies of the same answers, so lookupRetest is unaffected when another
     * assessment is built later and rewrites the static fields.
     */
    private final String ownTraining, ownProtection, ownFrequency, ownParameters;

    /**
     * Parameter order is equipment, training, usage, protection, device class, frequency,
     * parameters, which differs from the order used to build the lookup key.
     */
    public RiskAssessment(String equip, String train, String usage, String prot, String deviceClass, String freq, String param) {
        this.equipment = equip;
        training = train;
        use = usage;
        protection = prot;
        this.deviceClass = deviceClass;
        frequency = freq;
        parameters = param;
        ownTraining = train;
        ownProtection = prot;
        ownFrequency = freq;
        ownParameters = param;
    }
    /**
     * The result depends on whichever instance was constructed last, not on any particular
     * assessment.
     */
    public static String getRisk() {
        return computeRisk();
    }
    public static String computeRisk() {
        return computeRisk(training, protection, frequency, parameters);
    }
    /**
     * Counts how many of the four answers exactly match their risky value, case-sensitively.
     * Example: "Trained", "Unprotected", "Rare", "Far" gives risk_value 1 and so "High", while no
     * matches gives "Low". A null argument throws NullPointerException at its equals call.
     */
    private static String computeRisk(String training, String protection, String frequency, String parameters) {
        int risk_value = 0;
        if (training.equals("Untrained")) //Untrained
            risk_value++;
        if (protection.equals("Unprotected")) //Unprotected
            risk_value++;
        if (frequency.equals("Frequent")) //Frequent
            risk_value++;
        if (parameters.equals("Close to parameters")) //Close to parameters
            risk_value++;

        // Only zero versus non-zero matters here, so a single risky answer is enough for "High"
        // and the count is never used as a level.
        if (risk_value > 0)
            return "High";

        return "Low";
    }
    /**
     * The key is the three answers concatenated with no separator, and findByKey appends the risk.
     * Example: equipment "Hotels", use "Portable", class "Class I" and no risky answers give
     * "HotelsPortableClass ILow". That matches H17 and yields retest "24", visual check "12" and
     * user checks "weekly".
     */
    public RetestResult lookupRetest() {
        return RiskCategory.findByKey(equipment + use + deviceClass, computeRisk(ownTraining, ownProtection, ownFrequency, ownParameters));
    }
    /**
     * Risk lookup result, based on the use, equip, and class.
     */
    public static class RetestResult {
        /**
         * These fields are public and mutable, so any holder of a result can change them.
         */
        public String retest, visualCheck, userChecks, risk;

        /**
         * Fallback used when no table row matches: all three intervals become "N/A" while the
         * computed risk is kept.
         */
        public RetestResult(String risk) {
            retest = "N/A";
            visualCheck = "N/A";
            userChecks = "N/A";
            this.risk = risk;
        }
        public RetestResult(String retest, String visual, String user, String risk) {
            this.retest = retest;
            visualCheck = visual;
            userChecks = user;
            this.risk = risk;
        }
        public String getRetest() {
            return retest;
        }
        public String getVisualCheck() {
            return visualCheck;
        }
        public String getRisk() {
            return risk;
        }
        public String getUserChecks() {
            return userChecks;
        }
    }

    /**
     * Table of intervals keyed by a description made of the three answers followed by the risk.
     * Not every combination has a row: Fixed rows exist only with Low risk, and there are no
     * Construction Sites Fixed rows. So, for example, "HotelsFixedClass IHigh" finds nothing and
     * gets the "N/A" result. Interval values are plain strings that mix numbers, "0" and words
     * such as "weekly" or "before use", so callers cannot treat them all as numbers.
     */
    public enum RiskCategory {
        C01("Construction Sites 110v equipmentHand heldClass IHigh", "weekly", "1", "3"),
        C02("Construction Sites 110v equipmentHand heldClass IIHigh", "weekly", "1", "3"),
        C03("Construction Sites 110v equipmentHand heldClass ILow", "weekly", "1", "3"),
        C04("Construction Sites 110v equipmentHand heldClass IILow", "weekly", "1", "3"),
        C05("Construction Sites 110v equipmentIT & Office EquipmentClass IHigh", "none", "1", "3"),
        C06("Construction Sites 110v equipmentIT & Office EquipmentClass IIHigh", "none", "1", "3"),
        C07("Construction Sites 110v equipmentIT & Office EquipmentClass ILow", "Not Applicable", "Not Applicable", "Not Applicable"),
        C08("Construction Sites 110v equipmentIT & Office EquipmentClass IILow", "Not Applicable", "Not Applicable", "Not Applicable"),
        C09("Construction Sites 110v equipmentMovableClass IHigh", "weekly", "1", "3"),
        C10("Construction Sites 110v equipmentMovableClass IIHigh", "weekly", "1", "3"),
        C11("Construction Sites 110v equipmentMovableClass ILow", "weekly", "1", "3"),
        C12("Construction Sites 110v equipmentMovableClass IILow", "weekly", "1", "3"),
        C13("Construction Sites 110v equipmentPortableClass IHigh", "weekly", "1", "3"),
        C14("Construction Sites 110v equipmentPortableClass IIHigh", "weekly", "1", "3"),
        C15("Construction Sites 110v equipmentPortableClass ILow", "weekly", "1", "3"),
        C16("Construction Sites 110v equipmentPortableClass IILow", "weekly", "1", "3"),
        C17("Construction Sites 110v equipmentStationaryClass IHigh", "none", "1", "3"),
        C18("Construction Sites 110v equipmentStationaryClass IIHigh", "none", "1", "3"),
        C19("Construction Sites 110v equipmentStationaryClass ILow", "none", "1", "3"),
        C20("Construction Sites 110v equipmentStationaryClass IILow", "none", "1", "3"),

        E01("Equipment used by the publicFixedClass ILow", "weekly", "12", "36"),
        E02("Equipment used by the publicFixedClass IILow", "weekly", "12", "36"),
        E03("Equipment used by the publicHand heldClass IHigh", "See notes", "weekly", "6"),
        E04("Equipment used by the publicHand heldClass IIHigh", "See notes", "1", "12"),
        E05("Equipment used by the publicHand heldClass ILow", "before use", "weekly", "6"),
        E06("Equipment used by the publicHand heldClass IILow", "before use", "6", "12"),
        E07("Equipment used by the publicIT & Office EquipmentClass IHigh", "See notes", "1", "12"),
        E08("Equipment used by the publicIT & Office EquipmentClass IIHigh", "See notes", "3", "12"),
        E09("Equipment used by the publicIT & Office EquipmentClass ILow", "weekly", "1", "12"),
        E10("Equipment used by the publicIT & Office EquipmentClass IILow", "weekly", "12", "24"),
        E11("Equipment used by the publicMovableClass IHigh", "See notes", "weekly", "6"),
        E12("Equipment used by the publicMovableClass IIHigh", "See notes", "1", "12"),
        E13("Equipment used by the publicMovableClass ILow", "weekly", "weekly", "6"),
        E14("Equipment used by the publicMovableClass IILow", "weekly", "6", "12"),
        E15("Equipment used by the publicPortableClass IHigh", "See notes", "weekly", "6"),
        E16("Equipment used by the publicPortableClass IIHigh", "See notes", "1", "12"),
        E17("Equipment used by the publicPortableClass ILow", "before use", "weekly", "6"),
        E18("Equipment used by the publicPortableClass IILow", "before use", "6", "12"),
        E19("Equipment used by the publicStationaryClass IHigh", "See notes", "1", "12"),
        E20("Equipment used by the publicStationaryClass IIHigh", "See notes", "3", "12"),
        E21("Equipment used by the publicStationaryClass ILow", "weekly", "1", "12"),
        E22("Equipment used by the publicStationaryClass IILow", "weekly", "12", "24"),

        H01("HotelsFixedClass ILow", "weekly", "24", "48"),
        H02("HotelsFixedClass IILow", "weekly", "24", "0"),
        H03("HotelsHand heldClass IHigh", "before use", "6", "12"),
        H04("HotelsHand heldClass IIHigh", "before use", "6", "0"),
        H05("HotelsHand heldClass ILow", "before use", "12", "24"),
        H06("HotelsHand heldClass IILow", "before use", "12", "0"),
        H07("HotelsIT & Office EquipmentClass IHigh", "none", "24", "48"),
        H08("HotelsIT & Office EquipmentClass IIHigh", "none", "24", "0"),
        H09("HotelsIT & Office EquipmentClass ILow", "none", "24", "60"),
        H10("HotelsIT & Office EquipmentClass IILow", "none", "24", "0"),
        H11("HotelsMovableClass IHigh", "weekly", "12", "24"),
        H12("HotelsMovableClass IIHigh", "weekly", "24", "0"),
        H13("HotelsMovableClass ILow", "weekly", "12", "24"),
        H14("HotelsMovableClass IILow", "weekly", "24", "0"),
        H15("HotelsPortableClass IHigh", "weekly", "12", "24"),
        H16("HotelsPortableClass IIHigh", "weekly", "24", "0"),
        H17("HotelsPortableClass ILow", "weekly", "12", "24"),
        H18("HotelsPortableClass IILow", "weekly", "24", "0"),
        H19("HotelsStationaryClass IHigh", "none", "24", "48"),
        H20("HotelsStationaryClass IIHigh", "none", "24", "0"),
        H21("HotelsStationaryClass ILow", "none", "24", "60"),
        H22("HotelsStationaryClass IILow", "none", "24", "0"),

        I01("Industrial including commercial kitchensFixedClass ILow", "3 Months", "12", "24"),
        I02("Industrial including commercial kitchensFixedClass IILow", "3 Months", "12", "48"),
        I03("Industrial including commercial kitchensHand heldClass IHigh", "before use", "1", "6"),
        I04("Industrial including commercial kitchensHand heldClass IIHigh", "before use", "3", "6"),
        I05("Industrial including commercial kitchensHand heldClass ILow", "before use", "6", "12"),
        I06("Industrial including commercial kitchensHand heldClass IILow", "before use", "6", "12"),
        I07("Industrial including commercial kitchensIT & Office EquipmentClass IHigh", "weekly", "0", "12"),
        I08("Industrial including commercial kitchensIT & Office EquipmentClass IIHigh", "weekly", "0", "12"),
        I09("Industrial including commercial kitchensIT & Office EquipmentClass ILow", "weekly", "0", "24"),
        I10("Industrial including commercial kitchensIT & Office EquipmentClass IILow", "weekly", "0", "24"),
        I11("Industrial including commercial kitchensMovableClass IHigh", "before use", "1", "12"),
        I12("Industrial including commercial kitchensMovableClass IIHigh", "before use", "3", "12"),
        I13("Industrial including commercial kitchensMovableClass ILow", "before use", "6", "12"),
        I14("Industrial including commercial kitchensMovableClass IILow", "before use", "6", "12"),
        I15("Industrial including commercial kitchensPortableClass IHigh", "before use", "1", "6"),
        I16("Industrial including commercial kitchensPortableClass IIHigh", "before use", "3", "6"),
        I17("Industrial including commercial kitchensPortableClass ILow", "before use", "6", "12"),
        I18("Industrial including commercial kitchensPortableClass IILow", "before use", "6", "12"),
        I19("Industrial including commercial kitchensStationaryClass IHigh", "weekly", "0", "12"),
        I20("Industrial including commercial kitchensStationaryClass IIHigh", "weekly", "0", "12"),
        I21("Industrial including commercial kitchensStationaryClass ILow", "weekly", "0", "24"),
        I22("Industrial including commercial kitchensStationaryClass IILow", "weekly", "0", "24"),

        O01("Offices & ShopsFixedClass ILow", "3 Months", "24", "48"),
        O02("Offices & ShopsFixedClass IILow", "3 Months", "24", "0"),
        O03("Offices & ShopsHand heldClass IHigh", "before use", "6", "12"),
        O04("Offices & ShopsHand heldClass IIHigh", "before use", "6", "0"),
        O05("Offices & ShopsHand heldClass ILow", "before use", "12", "24"),
        O06("Offices & ShopsHand heldClass IILow", "before use", "12", "0"),
        O07("Offices & ShopsIT & Office EquipmentClass IHigh", "none", "24", "48"),
        O08("Offices & ShopsIT & Office EquipmentClass IIHigh", "none", "24", "0"),
        O09("Offices & ShopsIT & Office EquipmentClass ILow", "none", "24", "60"),
        O10("Offices & ShopsIT & Office EquipmentClass IILow", "none", "24", "0"),
        O11("Offices & ShopsMovableClass IHigh", "weekly", "12", "24"),
        O12("Offices & ShopsMovableClass IIHigh", "weekly", "24", "0"),
        O13("Offices & ShopsMovableClass ILow", "weekly", "12", "24"),
        O14("Offices & ShopsMovableClass IILow", "weekly", "24", "0"),
        O15("Offices & ShopsPortableClass IHigh", "weekly", "12", "24"),
        O16("Offices & ShopsPortableClass IIHigh", "weekly", "24", "0"),
        O17("Offices & ShopsPortableClass ILow", "weekly", "12", "24"),
        O18("Offices & ShopsPortableClass IILow", "weekly", "24", "0"),
        O19("Offices & ShopsStationaryClass IHigh", "none", "24", "48"),
        O20("Offices & ShopsStationaryClass IIHigh", "none", "24", "0"),
        O21("Offices & ShopsStationaryClass ILow", "none", "24", "60"),
        O22("Offices & ShopsStationaryClass IILow", "none", "24", "0"),

        S01("SchoolsFixedClass ILow", "weekly", "12", "36"),
        S02("SchoolsFixedClass IILow", "weekly", "12", "48"),
        S03("SchoolsHand heldClass IHigh", "before use", "4", "12"),
        S04("SchoolsHand heldClass IIHigh", "before use", "4", "48"),
        S05("SchoolsHand heldClass ILow", "before use", "6", "12"),
        S06("SchoolsHand heldClass IILow", "before use", "12", "48"),
        S07("SchoolsIT & Office EquipmentClass IHigh", "weekly", "0", "12"),
        S08("SchoolsIT & Office EquipmentClass IIHigh", "weekly", "12", "48"),
        S09("SchoolsIT & Office EquipmentClass ILow", "weekly", "0", "12"),
        S10("SchoolsIT & Office EquipmentClass IILow", "weekly", "12", "48"),
        S11("SchoolsMovableClass IHigh", "weekly", "4", "12"),
        S12("SchoolsMovableClass IIHigh", "weekly", "4", "48"),
        S13("SchoolsMovableClass ILow", "weekly", "6", "12"),
        S14("SchoolsMovableClass IILow", "weekly", "12", "48"),
        S15("SchoolsPortableClass IHigh", "weekly", "4", "12"),
        S16("SchoolsPortableClass IIHigh", "weekly", "4", "48"),
        S17("SchoolsPortableClass ILow", "weekly", "6", "12"),
        S18("SchoolsPortableClass IILow", "weekly", "12", "48"),
        S19("SchoolsStationaryClass IHigh", "weekly", "0", "12"),
        S20("SchoolsStationaryClass IIHigh", "weekly", "12", "48"),
        S21("SchoolsStationaryClass ILow", "weekly", "0", "12"),
        S22("SchoolsStationaryClass IILow", "weekly", "12", "48"),

        ;

        /**
         * The full lookup key compared by findByKey. If two constants shared a description, only
         * the one declared first would ever be returned.
         */
        public String description;
        public String recheckInterval;
        public String userCheckInterval;
        public String testInterval;

        /**
         * Stores the columns in the order recheck, user check, test, which is not the order in
         * which RetestResult receives them.
         */
        RiskCategory(String desc, String interval, String userInterval, String testInterval) {
            description = desc;
            recheckInterval = interval;
            userCheckInterval = userInterval;
            this.testInterval = testInterval;
        }
        /**
         * Returns a new array on each call, so callers can change it without affecting the enum.
         */
        public static RiskCategory[] getAll() {
            return new RiskCategory[]{C01,C02,C03,C04,C05,C06,C07,C08,C09,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,E01,E02,E03,E04,E05,E06,E07,E08,E09,E10,E11,E12,E13,E14,E15,E16,E17,E18,E19,E20,E21,E22,H01,H02,H03,H04,H05,H06,H07,H08,H09,H10,H11,H12,H13,H14,H15,H16,H17,H18,H19,H20,H21,H22,I01,I02,I03,I04,I05,I06,I07,I08,I09,I10,I11,I12,I13,I14,I15,I16,I17,I18,I19,I20,I21,I22,O01,O02,O03,O04,O05,O06,O07,O08,O09,O10,O11,O12,O13,O14,O15,O16,O17,O18,O19,O20,O21,O22,S01,S02,S03,S04,S05,S06,S07,S08,S09,S10,S11,S12,S13,S14,S15,S16,S17,S18,S19,S20,S21,S22};
        }
        /**
         * Public entry that takes its risk from the static fields, that is, from the most recently
         * constructed RiskAssessment. It throws NullPointerException if none has been built yet.
         */
        public static RetestResult findByKey(String desc) {
            return findByKey(desc, RiskAssessment.getRisk());
        }
        /**
         * Linear scan in declaration order that returns the first description equal to desc plus
         * risk, ignoring case. The columns are mapped across: testInterval becomes retest,
         * userCheckInterval becomes visualCheck, and recheckInterval becomes userChecks. When no
         * row matches, it returns the fallback result with the risk still set.
         */
        private static RetestResult findByKey(String desc, String risk) {
            for (RiskCategory category : RiskCategory.values()) {
                // The risk is supplied by the caller and appended to the key.
                if (category.description.equalsIgnoreCase(desc + risk)) {
                    RetestResult result = new RetestResult(category.testInterval, category.userCheckInterval, category.recheckInterval, risk);
                    return result;
                }
            }
            return new RetestResult(risk);
        }
    }
}
