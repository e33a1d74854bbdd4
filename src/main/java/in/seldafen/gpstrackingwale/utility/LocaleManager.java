/*
 * Builds a context whose configuration carries the locale made from the language saved in
 * PrefManager, and also sets that locale as the JVM default; callers must use the returned
 * context.
 */
package in.seldafen.gpstrackingwale.utility;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language stored by PrefManager.LocaleSave to a context.
 */
public class LocaleManager {
    public static Context setLocale(Context c) {
        Locale locale = new Locale(new PrefManager(c).GetLocale());
        Locale.setDefault(locale);
        Configuration config = new Configuration(c.getResources().getConfiguration());
        config.setLocale(locale);
        return c.createConfigurationContext(config);
    }
}
