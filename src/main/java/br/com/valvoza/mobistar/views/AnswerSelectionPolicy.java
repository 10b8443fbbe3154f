/*
 * Rules that answer rows check, in order, before accepting a tap.
 */
package br.com.valvoza.mobistar.views;

public abstract class AnswerSelectionPolicy {

    public abstract Boolean canAnswer();
    public abstract Boolean canSelect(int index);

}
