/*
 * Two language-only locales, Russian and English, onto which Context maps incoming locales.
 */
package ru.evlerel.neurointerface.core.locale;

import java.util.Locale;

/**
 * Класс, хранящий предопределенные языки приложения
 */
public class PredefinedLocale
{
    public static Locale RUSSIAN = new Locale("ru", "");
    public static Locale ENGLISH = new Locale("en", "");
}
