package it.dortalor.irysmobile;

import android.app.Application;

import it.dortalor.translator.Translator;
import it.dortalor.translator.TranslatorWrapper;

/**
 * The application named in the manifest. It sets the translator up before any screen asks it for
 * a text: the English model that ships on the class path, then the system locale.
 */
public class CustomApplication extends Application {

    /**
     * Class loader resource holding the translation model.
     */
    public static final String MODEL_FILE = "translations/en.xml";

    @Override
    public void onCreate() {
        super.onCreate();
        Translator translator = Translator.getInstance();
        translator.setContext(this);
        translator.setModelXMLFileContent(translator.getFileContentString(MODEL_FILE));
        translator.setCurrentLocale(TranslatorWrapper.systemLocale());
    }
}
