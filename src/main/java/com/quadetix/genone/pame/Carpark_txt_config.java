/*
 * Holds two fixed Thai text labels for hour and day units.
 */
package com.quadetix.genone.pame;

public class Carpark_txt_config {

    public String hour = "ชั่วโมง";
    public String day = "วัน";

}
