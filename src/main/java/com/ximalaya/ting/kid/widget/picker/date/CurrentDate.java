/*
 * Exposes a date as separate integer year, month and day values.
 */
package com.ximalaya.ting.kid.widget.picker.date;

public interface CurrentDate {
     int getYear();
     int getMonth();
     int getDay();

}
