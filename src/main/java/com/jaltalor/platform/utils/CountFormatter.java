/*
 * Formats counts for display: below 10000 the number is shown as is, otherwise in units of 万 or 亿
 * with at most one decimal. For example, 12345 becomes "1.2 万".
 */
package com.jaltalor.platform.utils;

import java.text.DecimalFormat;

public class CountFormatter {


    public static String formatCount(long count){
        String s ;
        if(count<10000){
            s = String.valueOf(count) ;
        }else{
            DecimalFormat df = new DecimalFormat(".#");
            if(count<100000000){
                s = df.format(count/10000f)+" 万" ;
            }else{
                s = df.format(count/100000000f)+" 亿" ;
            }
        }
        return s ;
    }




}
