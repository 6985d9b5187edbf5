package net.garrator.tvapp.gts;

/**
 * Build settings. A build type other than "debug" loads the web front end from the assets;
 * API_BASE_URL points at the REST API stand-in on this machine (stubs/, port 8089).
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String API_BASE_URL = "http://127.0.0.1:8089/";
}
