/*
 * Holds one mutable static web address shared across the package.
 */
package com.belvofen.hust.bantinthoitiet;

public class Variables {

	public static String URLGETNEWS= "https://vtv.vn/tim-kiem-video/thoi-tiet.htm";

}
