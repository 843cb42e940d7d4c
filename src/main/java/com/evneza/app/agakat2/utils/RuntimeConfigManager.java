/*
 * Builds the runtime endpoint and credential settings when an instance is created. An instance
 * initializer reads the whole config.json from the app's files directory, parses it into a Config
 * with PacketReader.readDirect, and on any exception substitutes built-in defaults marked
 * isDefault. The getters then read the resulting public config field.
 */
package com.evneza.app.agakat2.utils;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.dsglib.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

public final class RuntimeConfigManager {

    public static class Config {
        public String agakatUrlBase;
        public String agakatUrlSt1;
        public String apiUrlBase;
        public String mobileAgakatUrlBase;
        // Base of Google's web APIs; WebServiceManager uses Google's host when this is unset.
        public String googleApiUrlBase;

        public String apiUsername;
        public String apiPassword;

        /**
         * Only initDefault sets this true; a Config built by the constructor starts false.
         */
        public boolean isDefault;

        Config() {
        }

        /**
         * Leaves googleApiUrlBase null and returns this, so it can be chained after construction.
         */
        public Config initDefault() {
            agakatUrlBase = "https://app.example/";
            agakatUrlSt1 = "https://st1.app.example/";
            apiUrlBase = "https://api.app.example/";
            mobileAgakatUrlBase = "https://m.app.example/";
            apiUsername = "";
            apiPassword = "";
            isDefault = true;
            return this;
        }

        @Override
        public String toString() {
            // Credentials and googleApiUrlBase are left out, so this text can be logged.
            return "URL_BASE: " + agakatUrlBase + "\n" +
                    "ST1: " + agakatUrlSt1 + "\n" +
                    "API: " + apiUrlBase + "\n" +
                    "MOBILE: " + mobileAgakatUrlBase + "\n";
        }
    }

    public Config config;

    public final String getAgakatUrlBase() {
        return config.agakatUrlBase;
    }

    public final String getMobileAgakatUrlBase() {
        return config.mobileAgakatUrlBase;
    }

    // reads an optional config.json from the app's own files folder, falling back to defaults
    {
        try {
            // Kept inside the try, so a failure here also falls back to the defaults.
            File rootDir = AgakatApp.getInstance().getFilesDir();
            // The \A delimiter makes next() return the entire file; an empty file throws
            // NoSuchElementException, which is caught below.
            config = PacketReader.readDirect(
                    new Scanner(new FileInputStream(rootDir.getAbsolutePath() + "/config.json"))
                            .useDelimiter("\\A").next(), Config.class);

            Log.info("AgakatApp", "Successfully read config from file");
        } catch (Exception e) {
            Log.error("AgakatApp", "Config skipped: " + e.getMessage());
            config = new Config().initDefault();
        }
        Log.info("AgakatApp", "Initialized with: " + config.toString());
    }
}
