/*
 * Holds one static base API address, assigned when the class loads.
 */
package br.com.valvoza.mobistar.utils;

public class ApiConfig {
    public static String apiUrl;

    static {
        apiUrl = "https://quizapp.example/api/";
    }
}
