package it.dortalor.translator;

import android.content.Context;

import java.util.Map;

/**
 * Singleton that gives a static {@code text} method to find a translation and
 * a utility method to set the context used during the library initialization.
 */
public class Translator
{

    /* CLASS PROPERTIES */

    private final static String TAG = "[Translator]";

    /* ==== */



    /* INSTANCE PROPERTIES */

    private final static Translator instance = new Translator();

    /* ==== */



    /* INIT, CONSTRUCTOR */

    protected Translator() {}

    /**
     * The single instance is built when the class loads, so every call returns the same object
     * without any locking.
     */
    public static Translator getInstance()
    {
        return instance;
    }

    /* ==== */



    /* INTERFACE ACCESSORS */

    /**
     * MAIN METHOD
     * Used to find a translation of a text.
     * @param label label to translate
     * @return translated string
     */
    public static String text(final String label)
    {
        return Translator.getInstance().translate(label);
    }

    /**
     * ACCESSOR
     * It calls the JNI implementation in order to find the translation of a label.
     * @param label label to translate
     * @return translated string
     */
    public String translate(final String label)
    {
        // All lookup state lives in the native library; if it failed to load, this and the other
        // delegating calls throw UnsatisfiedLinkError.
        return TranslatorWrapper.translate(label);
    }

    /**
     * ACCESSOR
     * It transforms an input string into a look-up string.
     * @param str input string to clean
     * @return cleaned string
     */
    public String clean(final String str)
    {
        return TranslatorWrapper.clean(str);
    }

    /**
     * ACCESSOR
     * Sets the path where to find translation files.
     * @param path path of translation files
     */
    public void setLanguagesDirPath(final String path)
    {
        TranslatorWrapper.setLanguagesDirPath(path);
    }

    /**
     * ACCESSOR
     * Sets the current locale used to search the translation.
     * @param model locale to use
     */
    public void setCurrentLocale(final String model)
    {
        TranslatorWrapper.setCurrentLocale(model);
    }

    /**
     * ACCESSOR
     * It sets the file path where to find the model XML file
     * @param xmlFilePath path of the xml file to read in order to set the model
     */
    public void setModelXMLFilePath(final String xmlFilePath)
    {
        TranslatorWrapper.setModelXMLFilePath(xmlFilePath);
    }

    /**
     * ACCESSOR
     * It sets an XML content used to set the model
     * @param xmlFileContent xml content
     */
    public void setModelXMLFileContent(final String xmlFileContent)
    {
        TranslatorWrapper.setModelXMLFileContent(xmlFileContent);
    }

    /**
     * The map is handed to native code as a raw Map; no key or value types are checked here.
     */
    public void setModel(final Map model)
    {
        TranslatorWrapper.setModel(model);
    }

    /**
     * ACCESSOR
     * Returns the default locale
     * @return default locale
     */
    public String defaultLocale()
    {
        return TranslatorWrapper.defaultLocale();
    }

    /**
     * ACCESSOR
     * Used to replace the value of a key in the look-up table.
     */
    public void replaceTranslationKey(final String key, final String replacement)
    {
        TranslatorWrapper.replaceTranslationKey(key, replacement);
    }

    /**
     * Returns an empty string when no context has been set, the path is null or empty, the
     * resource is missing or reading fails.
     */
    public String getFileContentString(final String assetStringPath)
    {
        return TranslatorWrapper.getFileContentString(assetStringPath);
    }

    /**
     * ACCESSOR
     * It sets the context used during the file reading.
     * @param newContext new context whose class loader is used to find the files
     */
    public void setContext(final Context newContext)
    {
        // Must be called before getFileContentString, which otherwise always returns an empty
        // string.
        TranslatorWrapper.setContext(newContext);
    }

    /* ==== */
}
