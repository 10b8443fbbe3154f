/*
 * Holds one label and value pair for display; the constructor's field argument becomes the label.
 */
package br.com.valvoza.mobistar.model;

public class LabelValue {

    private String value;

    private String label;


    public LabelValue(int type, String field, String value){
        this.label = field;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
