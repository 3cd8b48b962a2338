/*
 * Holds a client's server fields as strings, set once by the constructor; only the id and the
 * client name have getters, so the other fields are kept but not exposed.
 */
package oblelin.intranetandroid;

/**
 * A client as the server lists it.
 */
public class ClientModel
{
    private String id;
    private String appId;
    private String clientName;
    private String location;
    private String description;
    private String phone;
    private String isActive;
    private String address;
    private String contactPerson;
    private String currencyType;
    private String defaultCost;

    /**
     * Every value, isActive and defaultCost included, is stored as the given text with no parsing
     * or checks, so nulls pass through.
     */
    public ClientModel(String id, String appId, String clientName, String location,
                       String description, String phone, String isActive, String address,
                       String contactPerson, String currencyType, String defaultCost)
    {
        this.id = id;
        this.appId = appId;
        this.clientName = clientName;
        this.location = location;
        this.description = description;
        this.phone = phone;
        this.isActive = isActive;
        this.address = address;
        this.contactPerson = contactPerson;
        this.currencyType = currencyType;
        this.defaultCost = defaultCost;
    }

    public String getId() {
        return id;
    }

    public String getClientName() {
        return clientName;
    }
}
