/*
 * Holds two strings, f_human and f_mysql, and the int today, all read from one JSON object.
 */
package com.cyritor.sstptv.Models;

import org.json.JSONObject;

public class DayOfWeek {
    public String f_human;
    public String f_mysql;
    public int today;
    /**
     * Never returns null. A missing key prints a trace and stops parsing, so a missing f_mysql
     * leaves today at 0.
     */
    public static DayOfWeek fromJSON(JSONObject js){
        DayOfWeek day = new DayOfWeek();
        try {
            day.f_human = js.getString("f_human");
            day.f_mysql = js.getString("f_mysql");
            day.today = js.getInt("today");
        }catch (Exception e){
            e.printStackTrace();
        }
        return day;
    }

    public String getF_human() {
        return f_human;
    }

    public String getF_mysql() {
        return f_mysql;
    }

    public int getToday() {
        return today;
    }

    public void setF_human(String f_human) {
        this.f_human = f_human;
    }

    public void setF_mysql(String f_mysql) {
        this.f_mysql = f_mysql;
    }

    public void setToday(int today) {
        this.today = today;
    }
}
