/*
 * Starts the app with a German device locale set through Robolectric qualifiers. It checks that
 * the language translator picked DE-DE and that PAT parameter captions come from the language
 * database wherever a German row exists.
 */
package app.localization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameters;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.StartTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class LanguageTest {

    @Test
    public void aGermanDeviceGetsCaptionsFromTheLanguageDatabase() throws Exception {
        StartTest.startApp();

        assertEquals("DE-DE", InterLayerBase.getLanguageTranslator().languageCode);
        DataBaseParameters parameters = InterLayerBase.getInterLayer().getDataBaseParametersForPAT();
        // Parameter 194 has a German row, so its caption is translated.
        assertEquals("Geräte-ID", parameters.getById(194).getCaption());
        // No German row: the caption of the schema database stays.
        assertEquals("Protection class", parameters.getById(197).getCaption());
    }
}
