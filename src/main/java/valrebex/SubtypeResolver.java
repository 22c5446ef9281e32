/*
 * Maps a 16-character reader serial to a subtype code by comparing it with codes built from the
 * signature tables. It then accepts the code only for certain USB vendor and product id pairs or
 * Bluetooth connection types. The two arrays are parallel: the table at position i pairs with the
 * subtype code at position i.
 */
package valrebex;

public class SubtypeResolver {

    public final static String[] signatureTables = {
            "Af1w6a2f0v5f0hAk1gCjDv5f1hAkEuBk",
            "FvEgEn1hCy6eAd2b3j4mA,0kEl6g1h3y",
            "3s4tEu3h9g3f1n4k7i7f3d9y1u2rBw8g",
            "3dAf8rCvAhFy4nDh5t8c7s6eAc0r465y"
    };

    public final static String[] subtypeCodes = {
            "FI01",
            "FA01",
            "FI02",
            "FA02"
    };

    /**
     * Returns the matching subtype, or an empty string when the serial is not 16 characters long
     * or matches no table. It also returns empty when the reader is not one the matched subtype
     * allows. The first matching table decides the result.
     */
    public static String identifySubtype(String serial, ReaderDevice device) {

        int index = 0;
        int pid = 0;
        int vid = 0;
        // For the two Bluetooth types, vid and pid stay 0, so only the connection type checks
        // below can accept a match.
        if(device.getConnectionType() == ReaderDevice.CONNECTION_BLIT || device.getConnectionType() == ReaderDevice.CONNECTION_BT) {
        }
        else {
            vid = device.getVendorId();
            pid = device.getProductId();
        }

        if(serial.length() != 16)
            return "";

        for(String table: SubtypeResolver.signatureTables) {
            // every second character of the table entry forms the code
            String code = "";
            for (int i = 0; i < table.length(); i += 2)
                code += table.charAt(i);
            // Each 32-character entry gives a 16-character code, matching the length check above.
            // The comparison is exact and case-sensitive.
            if(serial.compareTo(code) == 0) {
                // FI01 and FA01 accept both Bluetooth types. FI02 and FA02 accept only
                // CONNECTION_BT and fewer USB pairs.
                if (SubtypeResolver.subtypeCodes[index].compareTo("FI01") == 0) {
                    if((vid == 2414 && pid == 1564) || (vid == 2414 && pid == 1562) || (vid == 2414 && pid == 1572) || device.getConnectionType() == ReaderDevice.CONNECTION_BLIT || device.getConnectionType() == ReaderDevice.CONNECTION_BT)
                        return SubtypeResolver.subtypeCodes[index];
                    else
                        return "";
                } else if (SubtypeResolver.subtypeCodes[index].compareTo("FA01") == 0) {
                    if((vid == 2414 && pid == 1283) || (vid == 2414 && pid == 1562) || (vid == 2414 && pid == 1572) || device.getConnectionType() == ReaderDevice.CONNECTION_BLIT || device.getConnectionType() == ReaderDevice.CONNECTION_BT)
                        return SubtypeResolver.subtypeCodes[index];
                    else
                        return "";
                } else if (SubtypeResolver.subtypeCodes[index].compareTo("FI02") == 0) {
                    if((vid == 2414 && pid == 1572) || device.getConnectionType() == ReaderDevice.CONNECTION_BT)
                        return SubtypeResolver.subtypeCodes[index];
                    else
                        return "";
                } else if (SubtypeResolver.subtypeCodes[index].compareTo("FA02") == 0) {
                    if((vid == 2414 && pid == 1283) || (vid == 2414 && pid == 1572) || device.getConnectionType() == ReaderDevice.CONNECTION_BT)
                        return SubtypeResolver.subtypeCodes[index];
                    else
                        return "";
                }
                else {
                    return SubtypeResolver.subtypeCodes[index];
                }
            }
            index++;
        }

        return "";

    }





}
