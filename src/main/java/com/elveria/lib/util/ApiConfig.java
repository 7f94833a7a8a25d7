package com.elveria.lib.util;

/**
 * Server addresses. The root comes from the system property "billions.server" and always ends in
 * "/". The fields are not final, so another server can be set before the next request is built.
 */
public class ApiConfig {

    public static String baseUrl = root(System.getProperty("billions.server", "http://127.0.0.1:8765/"));

    /**
     * This field and the next copy baseUrl once, when the class loads; setting baseUrl later
     * leaves them unchanged.
     */
    public static String API_BASE_URL = baseUrl;

    public static String ALTERNATE_BASE_URL = baseUrl;

    private static String root(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
