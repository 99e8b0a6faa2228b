// Stand-in data for the Firebase (and billing) stand-ins: one local JSON file named by the system property nets.standin.data.
package com.google.firebase;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public final class StandInData {
    private StandInData() {
    }

    /** The file's top-level object of that name, read fresh; empty when the property, file or section is absent. */
    public static JSONObject section(String name) {
        String path = System.getProperty("nets.standin.data");
        if (path == null || !new File(path).isFile()) {
            return new JSONObject();
        }
        try {
            JSONObject section = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")).optJSONObject(name);
            return section != null ? section : new JSONObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
