package helper;

/**
 * The company server's addresses. Every URL is built on BASE_URL; those that take query
 * parameters end in '?'.
 */
public class AppConfig
{
    public static final String APP_ID = "1";

    // The server on this machine (the stand-in in stubs/ listens here).
    public static final String BASE_URL = "http://localhost:8089/api/";

    public static final String LOGIN_URL = BASE_URL + "Login";
    public static final String FETCH_PROFILE_PIC_URL = BASE_URL + "ProfilePicture?";
    public static final String FETCH_CURRENT_WEEK_TASKS_URL = BASE_URL + "Timesheet/Week?";
    public static final String FETCH_ALL_CLIENTS_URL = BASE_URL + "Clients?";
    public static final String FETCH_ALL_PROJECTS_URL = BASE_URL + "Projects?";
    public static final String FETCH_ALL_TASKS_URL = BASE_URL + "Tasks";
    public static final String FETCH_LAST_TIME_SHEET_URL = BASE_URL + "Timesheet/Last?";
    public static final String FETCH_TAGS_URL = BASE_URL + "Tags?";
    public static final String ADD_TIME_SHEET_URL = BASE_URL + "Timesheet/Save";
    public static final String DELETE_TASK_URL = BASE_URL + "Timesheet/Delete?";
}
