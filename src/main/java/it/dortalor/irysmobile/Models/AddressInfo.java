/*
 * Holds one saved network address entry (IP, server, MAC, machine name, description, dynamic-IP
 * flag) and compares or copies such entries. isEqualToAddress adds the dynamic flag and
 * description on top of isMinimalEqualToAddress, and replaceValues copies every field except
 * delete from another entry.
 */
package it.dortalor.irysmobile.Models;

public class AddressInfo {

    public String ipAddress;
    public String serverName;
    public String macAddress;
    public String machineName;
    public String description;
    public boolean ipDynamic;
    /**
     * Set to false by the constructor; none of the methods in this class read or change it.
     */
    public boolean delete;


    public AddressInfo(String address,
                       String server,
                       String mac,
                       String machine,
                       String desc,
                       boolean dynamic)
    {
        super();
        ipAddress = address;
        macAddress = mac;
        machineName = machine;
        description = desc;
        serverName = server;
        ipDynamic = dynamic;
        delete = false;
    }

    public AddressInfo()
    {
        // Every string starts empty and the dynamic flag starts true.
        this("", "", "", "", "", true);
    }

    /**
     * Confronta ip, machineName e serverName con quelli di address:
     * restituisce TRUE se sono tutti uguali (o entrambi vuoti), altrimenti FALSE
     */
    public boolean isMinimalEqualToAddress(AddressInfo address)
    {

        boolean equal = false;

        if (address != null) {

            equal = (address.ipAddress.length() == 0) && (this.ipAddress.length() == 0);
            if (!equal) equal = this.ipAddress.equals(address.ipAddress);

            if (equal) {
                // Se ip sono uguali controlla altri parametri
                // MachineName

                equal = (address.machineName.length() == 0) && (this.machineName.length() == 0);
                if (!equal) equal = this.machineName.equals(address.machineName);

                if (equal) {
                    // ServerName
                    equal = (address.serverName.length() == 0) && (this.serverName.length() == 0);
                    if (!equal) equal = this.serverName.equals(address.serverName);
                }
            }
        }

        return equal;
    }

    /**
     * Confronta AddressInfo con tutti i parametri escluso il mac address
     */
    public boolean isEqualToAddress(AddressInfo address)
    {
        boolean equal = false;

        if (address != null) {

            // The dynamic flag is checked first, then the minimal fields, then the description; a
            // mismatch at any step gives false.
            equal = (ipDynamic == address.ipDynamic);


            if (equal) {

                equal = isMinimalEqualToAddress(address);

                if (equal) {

                    equal = (address.description.length() == 0) && (this.description.length() == 0);
                    if (!equal) equal = this.description.equals(address.description);
                }
            }
        }

        return equal;
    }

    /**
     * Sostituisce i contenuti con quelli di address
     * (se la descrizione è vuota usa il machineName)
     */
    public void replaceValues(AddressInfo address) {

        String desc = address.description;

        this.ipAddress = address.ipAddress;
        this.serverName = address.serverName;
        this.macAddress = address.macAddress;
        this.machineName = address.machineName;
        // machineName here is this object's field, already set from address on the line above, so
        // an empty description becomes the copied machine name; placing this before that line
        // would use the old name.
        this.description = desc.length() == 0?machineName:desc;
        this.ipDynamic = address.ipDynamic;

    }

}
