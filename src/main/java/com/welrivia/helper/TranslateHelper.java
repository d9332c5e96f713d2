/*
 * Translates a piece of text into the app's current interface language, using the cloud
 * translation client on a background thread. A caller gets the shared instance and calls translate
 * with a callback. The worker thread detects the text's language and requests a translation only
 * when that language differs from the current locale's short name; the result then goes to the
 * callback on the UI thread. Any exception on the worker is handed to the UI thread, logged and
 * shown as a short toast, and in that case the callback is not invoked.
 */
package com.welrivia.helper;

import android.widget.Toast;

import com.google.cloud.translate.Detection;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateException;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.google.common.collect.ImmutableList;
import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.FileLog;
import com.welrivia.messenger.LocaleController;

import java.net.UnknownHostException;
import java.util.List;

public class TranslateHelper {

    /**
     * Key handed to the translation client builder each time a request runs.
     */
    private final String apiKey = "YOUR_TRANSLATE_API_KEY";

    private TranslateHelper() {
    }

    /**
     * The nested holder class is initialised only on the first getInstance call, so the single
     * instance is created lazily, and the JVM's class initialisation creates it exactly once even
     * under concurrent calls.
     */
    private static class TranslateHelperHolder {
        static final TranslateHelper HOLDER_INSTANCE = new TranslateHelper();
    }

    public static TranslateHelper getInstance() {
        return TranslateHelperHolder.HOLDER_INSTANCE;
    }

    /**
     * Receives only the translated text; it is not called when no translation is made or when an
     * error occurs.
     */
    public interface TranslateCallback {
        void OnComplete(String translate);
    }

    /**
     * Returns at once after starting a worker thread; all network work happens there. The callback
     * fires at most once, and not at all when detection returns nothing or the detected code
     * equals the locale short name, e.g. text detected as "en" while the short name is "en".
     */
    public void translate(String text, TranslateCallback callback) throws Exception {
        FileLog.d("translate");
        Runnable translateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FileLog.d("Lang code: "+ LocaleController.getInstance().getCurrentLocaleInfo().shortName);
                    // A new client is built on every call; nothing is reused between translations.
                    Translate translate = TranslateOptions.newBuilder().setApiKey(apiKey).build().getService();
                    // Detection takes a list, so the single text is wrapped in one; only the first
                    // result is used below.
                    List<Detection> detections = translate.detect(ImmutableList.of(text));
                    FileLog.d("Language(s) detected:");
                    for (Detection detection : detections) {
                        FileLog.d(detection + "\n");
                    }
                    if (detections.size() > 0) {
                        String lang = detections.get(0).getLanguage();
                        String currentLang = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
                        // Exact string comparison between the detected code and the locale short
                        // name decides whether a translation request is sent.
                        if (!lang.equals(currentLang)) {
                            // The source language is pinned to the detected code, so the service
                            // does not detect it a second time.
                            final Translation translation = translate.translate(text, Translate.TranslateOption.sourceLanguage(lang),
                                    Translate.TranslateOption.targetLanguage(currentLang));
                            // Delivered on the UI thread so the callback can update views
                            // directly.
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    FileLog.d("Text: "+text);
                                    FileLog.d("Translation: "+translation.getTranslatedText());
                                    callback.OnComplete(translation.getTranslatedText());
                                }
                            });
                        }
                    }
                } catch (final Exception e) {
                    // Toasts must be shown from the UI thread. A host lookup failure gets a fixed
                    // no-connection message, a translation service error shows its message, and
                    // any other exception shows its string form.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            FileLog.e(e);
                            if(e instanceof UnknownHostException){
                                Toast.makeText(ApplicationLoader.applicationContext, "ERROR: No internet connection.", Toast.LENGTH_SHORT).show();
                            }else if(e instanceof TranslateException){
                                Toast.makeText(ApplicationLoader.applicationContext, "ERROR: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                                FileLog.d(e.getMessage());
                            }else {
                                Toast.makeText(ApplicationLoader.applicationContext, "ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        };
        // A new named thread is started for each request.
        Thread translationTextRequest = new Thread(translateRunnable);
        translationTextRequest.setName("TranslationTextRequest");
        translationTextRequest.start();
    }
}
