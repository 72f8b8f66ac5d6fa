/*
 * Plain record of public fields with no behavior; unset fields stay null or zero.
 */
package com.lantalix.zm.utils;

public class Flow_Info {
   public String IMEI;
   public String dateandtime;
   public String phone;

   public String state;
   public String wnumber;
   public int amount;
   public String edatetime;
}
