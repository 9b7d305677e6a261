package com.tallevio.trainersstation.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class Config {
    companion object {
        var thisContext = TrainersStation.instance
        private var defaultLocale = Locale("ar")

        fun getDefaultLocale() = defaultLocale

        fun setDefaultLocale(locale: Locale) {
            defaultLocale = locale
        }


         fun fixUpLocale(ctx: Context, newLocale: Locale) {
            val res = ctx.resources
            val config = res.configuration

            // Skips the update when the locale already matches, avoiding a needless resource
            // reload.
            if (getLocale(config) != newLocale) {
                Locale.setDefault(newLocale)

                // create a new config for our new locale
                val newConfig = Configuration(config)
                // update the config's locale
                newConfig.setLocale(newLocale)
                    // update the resources to apply our new config data
                res.updateConfiguration(newConfig, res.displayMetrics)

            }
        }

        /**
         * get the current locale from config, since it's different for android N
         */
        fun getLocale(config: Configuration): Locale {
            // From Android N the config holds a list of locales; the first one is treated as
            // current.
            val currentLocale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // use getLocales() with multiple locales for Android N
                config.locales[0]
            } else {
                // use locale for older devices
                config.locale
            }
            return currentLocale
        }


        /**
         * Forces Arabic on the application context with a fresh Configuration, so any other config
         * values revert to defaults.
         */
        fun setArabicLocale() {
            val locale = Locale("ar")
            Locale.setDefault(locale)
            val config = Configuration()
            config.locale = locale
            thisContext.resources
                .updateConfiguration(config, thisContext.resources.displayMetrics)
        }
    }
}
