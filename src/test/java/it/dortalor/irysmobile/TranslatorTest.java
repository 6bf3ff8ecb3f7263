/*
 * Calls the Translator singleton directly, using the model that CustomApplication loads at start.
 * A key with no text comes back unchanged, and a label written as _[key]_ resolves the inner key
 * while keeping the text around it. The tests share one instance, so anything a test changes can
 * carry into the next one; the @After method resets the languages folder after each test.
 */
package it.dortalor.irysmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.dortalor.translator.Translator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The translator's public calls, with the model that CustomApplication sets up. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    /**
     * Format arguments, in order: default locale, the language's locale, one key and its text.
     */
    private static final String XML = "<translations default=\"%s\"><language locale=\"%s\"><text key=\"%s\">%s</text></language></translations>";
    private final Translator translator = Translator.getInstance();

    @After
    public void noLanguagesFolder() {
        // An empty path stops later tests from reading the temporary folder; the current locale
        // and the model are not reset here.
        translator.setLanguagesDirPath("");
    }

    @Test
    public void theAppsModelGivesEnglishTexts() {
        assertEquals("en", translator.defaultLocale());
        assertEquals("Confirm", Translator.text("Common_Confirm"));
        // Upper-casing the result makes the check ignore the case of the translated word.
        assertEquals("RESET?", Translator.text("_[Reset]_?").toUpperCase());
        assertEquals("Please wait...", Translator.text("_[Please wait...]_"));
        assertEquals("Anode_Error", Translator.text("Anode_Error"));
    }

    @Test
    public void anotherLocaleReadsItsFileAndFallsBackToTheDefault() throws Exception {
        // With "it" set as the current locale but no languages folder, the default English text is
        // used.
        translator.setCurrentLocale("it");
        assertEquals("Confirm", Translator.text("Common_Confirm"));

        File dir = Files.createTempDirectory("languages").toFile();
        // The folder's it.xml holds only Common_Confirm, so "Back" is not found there and still
        // comes out as "Back".
        Files.write(new File(dir, "it.xml").toPath(), String.format(XML, "en", "it", "Common_Confirm", "Conferma").getBytes("UTF-8"));
        translator.setLanguagesDirPath(dir.getPath());
        assertEquals("Conferma", Translator.text("Common_Confirm"));
        assertEquals("Back", Translator.text("Back"));
    }

    @Test
    public void takesTheModelFromXmlContentAFileOrAMap() throws Exception {
        // All five XML entities are decoded in the text. The new model holds only K, so
        // Common_Confirm now comes back as its own key.
        translator.setModelXMLFileContent(String.format(XML, "fr", "fr", "K", "a &lt;b&gt; &amp; &quot;c&quot; &apos;d&apos;"));
        assertEquals("fr", translator.defaultLocale());
        assertEquals("a <b> & \"c\" 'd'", Translator.text("K"));
        assertEquals("Common_Confirm", Translator.text("Common_Confirm"));

        File file = File.createTempFile("model", ".xml");
        Files.write(file.toPath(), String.format(XML, "en", "en", "K", "from file").getBytes("UTF-8"));
        // Reading the model from a file path replaces the model set from content just before.
        translator.setModelXMLFilePath(file.getPath());
        assertEquals("from file", Translator.text("K"));

        // A map sets the model directly, from key to text.
        translator.setModel(Collections.singletonMap("K", "from map"));
        assertEquals("from map", Translator.text("K"));
    }

    @Test
    public void replacesAKeyAndCleansALabel() {
        // The replaced key works both on its own and inside the _[ ]_ marker, where the trailing
        // "!" is kept.
        translator.replaceTranslationKey("Test_Replaced", "Replaced");
        assertEquals("Replaced", Translator.text("Test_Replaced"));
        assertEquals("Replaced!", Translator.text("_[Test_Replaced]_!"));
        // clean trims the outer spaces and removes the marker, leaving "Reset?".
        assertEquals("Reset?", translator.clean("  _[Reset]_? "));
    }

    @Test
    public void readsAResourceFileOnlyWithAContext() {
        // Without a context the resource cannot be read, and the result is an empty string rather
        // than an error.
        translator.setContext(null);
        assertEquals("", translator.getFileContentString(CustomApplication.MODEL_FILE));
        translator.setContext(RuntimeEnvironment.getApplication());
        String content = translator.getFileContentString(CustomApplication.MODEL_FILE);
        // With the application as context the file reads as XML text, returned on one line with
        // its newlines removed.
        assertTrue(content.startsWith("<?xml"));
        assertFalse(content.contains("\n"));
    }
}
