/*
 * Receives an API result: parsed JSON, or a status code with messages.
 */
package br.com.valvoza.mobistar.helpers;

import org.json.JSONObject;

public abstract class ApiCallback {
    public abstract void onSuccess(JSONObject data);
    public abstract void onError(int errCode, String[] errors);
}
