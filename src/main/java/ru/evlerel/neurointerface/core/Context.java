/*
 * Keeps one process-wide settings object: the UI locale, whether the code runs inside the Arduino
 * IDE, and the string bundle loaded for that locale. getContext builds it lazily under a class
 * lock, and the constructor loads the bundle for the default Russian locale.
 */
package ru.evlerel.neurointerface.core;

import java.util.Locale;
import java.util.ResourceBundle;

import ru.evlerel.neurointerface.core.locale.PredefinedLocale;

public class Context
{
    private static Context singletonContext;
    private boolean isInArduino = false;
    private Locale locale = PredefinedLocale.RUSSIAN;
    private ResourceBundle uiMessageBundle;

    private Context() {
        resetWorkspace();
    }


    public static Context getContext() {
        if (singletonContext == null) {
            synchronized (Context.class) {
                if (singletonContext == null) {
                    singletonContext = new Context();
                }
            }
        }
        return singletonContext;
    }

    private void resetWorkspace() {
        uiMessageBundle = ResourceBundle.getBundle("ru/evlerel/neurointerface/strings", this.getLocale());
    }

    public ResourceBundle getResourceBundle() {
        return uiMessageBundle;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Only the en and ru languages change the locale; null or any other language keeps the current
     * one, yet the bundle is reloaded either way, so a de locale still leaves Russian strings in
     * place.
     */
    public void setLocale(Locale locale) {
        if (locale != null) {
            if (locale.getLanguage().equals("en"))
                this.locale = PredefinedLocale.ENGLISH;
            else if (locale.getLanguage().equals("ru"))
                this.locale = PredefinedLocale.RUSSIAN;
        }
        resetWorkspace();
    }

    public boolean isInArduino() {
        return isInArduino;
    }

    public void setInArduino(boolean inArduino) {
        isInArduino = inArduino;
    }
}
