package kr.co.lorrelin.etsvoca.data;

/**
 * One row of tb_day: the day number, its title and whether it was studied.
 */
public class Day {
    private int day;
    private String title;
    private int studied;

    public Day(int day, String title, int studied) {
        this.day = day;
        this.title = title;
        this.studied = studied;
    }

    public int getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }

    public int getStudied() {
        return studied;
    }
}
