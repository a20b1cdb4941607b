/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the app versions the
 * maker publishes, on its web hosts (http://www.artapp.example/update/android is the app's
 * YKConstance.UPDATA_VERSION). A version is an entry of "releases" in the seed data: vercode (the
 * manifest's versionCode), vername, desc (what changed) and apk, its package file (absolute or
 * from the project root). update/android answers the latest (highest vercode) as the app's
 * VersionBean reads it, with the package's url and size; update/ykb_<vername>.apk serves that
 * package. The Umeng update stand-in checks and downloads here.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Releases {

    /** The paths on the web hosts this class answers start with this. */
    static final String PATH = "update/";

    private Releases() {
    }

    /** update/android: the latest version; update/ykb_<vername>.apk: that version's package; anything else 404. */
    static void serve(Exchange ex, Store store) throws IOException {
        JsonObject latest = null;
        for (JsonElement row : store.seed("releases")) {
            JsonObject release = row.getAsJsonObject();
            if (ex.path.equals(packagePath(release)) && packageFile(release).isFile()) {
                ex.respond(200, "application/vnd.android.package-archive", Files.readAllBytes(packageFile(release).toPath()));
                return;
            }
            if (latest == null || Store.number(release, "vercode") > Store.number(latest, "vercode")) {
                latest = release;
            }
        }
        if (latest == null || !(PATH + "android").equals(ex.path)) {
            ex.respond(404, "text/plain; charset=utf-8", ("nothing published at " + ex.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject data = Api.pick(latest, "vercode", "vername", "desc");
        data.addProperty("url", "http://" + ex.host + "/" + packagePath(latest));
        data.addProperty("size", packageFile(latest).length());
        Api.ok(ex, store, data);
    }

    private static String packagePath(JsonObject release) {
        return PATH + "ykb_" + Store.text(release, "vername") + ".apk";
    }

    private static File packageFile(JsonObject release) {
        return new File(Store.text(release, "apk"));
    }
}
