/*
 * Pairs a key string with a value string; both are fixed at construction and only read afterwards.
 */
package br.com.valvoza.mobistar.model;

public class KeyValue {

    String key;
    String value;

    public KeyValue(String key, String value, String sub) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
