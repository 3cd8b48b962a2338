/*
 * Holds one project's eighteen server fields as strings, set once by the constructor, with getters
 * only for id, project name, client id and details; the remaining fields are kept but not exposed.
 */
package oblelin.intranetandroid;

/**
 * A project as the server lists it. The server's "ClientName" field holds the id of the project's
 * client, kept here as clientId.
 */
public class ProjectModel
{
    private String id;
    private String appId;
    private String createdBy;
    private String projectName;
    /**
     * Holds a client id, so it matches ClientModel's id rather than its client name.
     */
    private String clientId;
    private String teamMembers;
    private String expectedStartDate;
    private String expectedCompletionDate;
    private String actualStartDate;
    private String actualCompletionDate;
    private String drivePath;
    private String owner;
    private String status;
    private String details;
    private String projectFeature;
    private String isActive;
    private String duration;
    private String remainingDuration;

    /**
     * The arguments are positional strings in field order, so swapping two of them, such as two of
     * the four date parameters, would compile without complaint and silently store the values in
     * the wrong fields.
     */
    public ProjectModel(String id, String appId, String createdBy, String projectName,
                        String clientId, String teamMembers, String expectedStartDate,
                        String expectedCompletionDate, String actualStartDate,
                        String actualCompletionDate, String drivePath, String owner, String status,
                        String details, String projectFeature, String isActive, String duration,
                        String remainingDuration)
    {
        this.id = id;
        this.appId = appId;
        this.createdBy = createdBy;
        this.projectName = projectName;
        this.clientId = clientId;
        this.teamMembers = teamMembers;
        this.expectedStartDate = expectedStartDate;
        this.expectedCompletionDate = expectedCompletionDate;
        this.actualStartDate = actualStartDate;
        this.actualCompletionDate = actualCompletionDate;
        this.drivePath = drivePath;
        this.owner = owner;
        this.status = status;
        this.details = details;
        this.projectFeature = projectFeature;
        this.isActive = isActive;
        this.duration = duration;
        this.remainingDuration = remainingDuration;
    }

    public String getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDetails() {
        return details;
    }
}
