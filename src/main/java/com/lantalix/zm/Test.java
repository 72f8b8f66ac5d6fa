/*
 * Works out the bounds of next calendar month with the java.util.Date setters: its first second at
 * midnight and its last second at 23:59:59. aAdd hands out numbers in rising order.
 */
package com.lantalix.zm;

import java.util.Date;

public class Test {

    private static int counter = 1;

    public static void main(String[] args) {
        Date lastStartDate = new Date();
        int month = lastStartDate.getMonth();
        lastStartDate.setDate(1);
        lastStartDate.setHours(0);
        lastStartDate.setMinutes(0);
        lastStartDate.setSeconds(0);
        // Day is already 1, so month+1 cannot overflow; month 11 rolls over into January of the
        // next year.
        lastStartDate.setMonth(month+1);

        Date lastEndDate = new Date();
        // Day 1 first here too, so a 31st cannot overflow into the month after the target.
        lastEndDate.setDate(1);
        lastEndDate.setMonth(lastEndDate.getMonth()+2);
        // Day 0 steps back to the last day of the month before, which is month+1, e.g. 1 March
        // becomes 28 or 29 February.
        lastEndDate.setDate(0);
        lastEndDate.setHours(23);
        lastEndDate.setMinutes(59);
        lastEndDate.setSeconds(59);
    }

    public static int aAdd(){
        // Post-increment, so the first call returns 1 and the next returns 2.
        return counter++;
    }

}
