/*
 * Loads the crystax and Translator native libraries when the class is first used and declares the
 * native translation calls that they implement. It also keeps one shared Context, through whose
 * class loader getFileContentString reads a resource file into a single string. setContext must
 * run first; until then file reads return an empty string.
 */
package it.dortalor.translator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class TranslatorWrapper
{
    /* CLASS PROPERTIES */

    private static final String TAG = "[TranslatorWrapper]";
    /**
     * Shared by every caller. While null, getFileContentString skips the lookup and returns "".
     */
    private static Context context = null;

    static
    {
        // Each library loads in its own try, so a failure on crystax still lets Translator load. A
        // failure is only printed, and a native method of an unloaded library throws
        // UnsatisfiedLinkError when called.
        try
        {
            System.loadLibrary("crystax");
        }
        catch (final UnsatisfiedLinkError e)
        {
            System.err.println("CrystaX NDK - Native code library failed to load.\n" + e);
        }
        try
        {
            System.loadLibrary("Translator");
        }
        catch (final UnsatisfiedLinkError e)
        {
            System.err.println("Translator - Native code library failed to load.\n" + e);
        }
    }

    /* ============== NATIVE ============== */

    public static native void setLanguagesDirPath(final String path);
    public static native String translate(final String label);
    public static native String clean(final String label);
    public static native void replaceTranslationKey(final String key, final String replacement);
    public static native String defaultLocale();
    public static native void setCurrentLocale(final String locale);
    public static native void setModelXMLFilePath(final String file_path);
    public static native void setModelXMLFileContent(final String file_content);
    public static native void setModel(final Map model);

    /* ==== */

    public static void setContext(final Context newContext)
    {
        TranslatorWrapper.context = newContext;
    }

    public static String getFileContentString(final String assetStringPath)
    {
        String content = "";
        if (TranslatorWrapper.context != null && !TextUtils.isEmpty(assetStringPath))
        {
            // The path is resolved as a resource name by the class loader of the context's class.
            // A null URL, meaning not found, leaves content empty.
            final URL fileUrl = context.getClass().getClassLoader().getResource(assetStringPath);
            if (fileUrl != null)
            {
                String line;
                try (final BufferedReader r = new BufferedReader(new InputStreamReader(fileUrl.openStream())))
                {
                    final StringBuilder total = new StringBuilder();

                    // readLine drops line terminators, so the lines are joined with nothing
                    // between them: "a\nb" becomes "ab".
                    while ((line = r.readLine()) != null)
                    {
                        total.append(line);
                    }

                    content = total.toString();
                }
                catch (final IOException exception)
                {
                    // content is assigned only after a full read, so an IOException leaves the
                    // result as "".
                    Log.e(TAG, exception.getMessage());
                }
            }
        }
        return content;
    }

    public static String systemLocale()
    {
        // This is only the language code, such as "it", without a country part.
        final String language = Locale.getDefault().getLanguage();
        Log.d(TAG, "System locale: " + language);
        return language;
    }
}
