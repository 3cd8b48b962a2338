package oblelin.intranetandroid;

/**
 * One week day as the screens show it: day of the month, short month and day names, week of the
 * year, year, the date as "MM/dd/yyyy" and the hours worked.
 */
public class WeekDayModel
{
    private String day;
    private String month;
    private String week;
    private String year;
    private String date;
    private String dayName;
    private String workHours;

    public WeekDayModel(String day, String month, String week, String year, String date,
                        String dayName, String workHours)
    {
        this.day = day;
        this.month = month;
        this.week = week;
        this.year = year;
        this.date = date;
        this.dayName = dayName;
        this.workHours = workHours;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getWeek() {
        return week;
    }

    public String getYear() {
        return year;
    }

    public String getDate() {
        return date;
    }

    public String getDayName() {
        return dayName;
    }

    public String getWorkHours() {
        return workHours;
    }
}
