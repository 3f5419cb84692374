package steps;

import java.util.List;

import app.measurement.ValueProvider;
import database.TestCodesDatabase;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule.FileHelpers;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/**
 * Default providers for the step definition list that sigma measurements read through
 * TestResultTranslator.applyTestCodeMultiplier.
 */
public class StepTemplates {

    /**
     * Adds the test code provider at the next index, which is index 0 for a fresh list. Its get()
     * reads the welding and standard test code tables (welding first) from the translator
     * database; it runs only when a measurement first needs a test code.
     */
    public static void addDefaults(List list) {
        list.add(new ValueProvider<List>() {
            @Override
            public List get() {
                TestCodesDatabase testCodes = new TestCodesDatabase(InterLayerBase.getSingletonContext(),
                        FileHelpers.GetPath(FileHelpers.FileSelected.TranslatorDataBase).getAbsolutePath());
                try {
                    return testCodes.getTestCodes();
                } finally {
                    testCodes.close();
                }
            }
        });
    }
}
