/*
 * Empty base type for the entries the carousel adapter holds.
 */
package br.com.valvoza.mobistar.activities.home.carouselview;

public class CarouselItem {
}
