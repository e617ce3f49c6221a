/*
 * Keeps beacon settings entered as text and builds the hex advertising data from them. Hex setters
 * drop a leading 0x through hex. formatRawBeaconData picks the payload by beaconType, left-pads
 * each field with pad, wraps the result with structure and puts FLAGS in front.
 */
package com.st.mtt.bletooljavafxui;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of a beacon and its advertising data: iBeacon, Eddystone UID or Eddystone URL. The
 * data is the AD structures in the order of the air, as "0x" and hex.
 */
public class Beacon {

    private static final String IBEACON = "iBeacon";
    private static final String EDDYSTONE_UID = "Eddystone UID";
    private static final String EDDYSTONE_URL = "Eddystone URL";
    private static final String FLAGS = "020106";
    private static final String EDDYSTONE_SERVICE = "0303AAFE";
    private static final List<String> URL_PREFIXES = Arrays.asList("http://www.", "https://www.", "http://", "https://");

    private String address = "0x0080E1000000";
    private String addressType = "0";
    private String beaconType = IBEACON;
    private int referenceTXPower = -20;
    private String iBeaconCompanyId = "004C";
    private String iBeaconUUID = "00112233445566778899AABBCCDDEEFF";
    private String iBeaconMajor = "0001";
    private String iBeaconMinor = "0001";
    private String uidNameSpace = "00112233445566778899";
    private String uidInstance = "AABBCCDDEEFF";
    private String url = "example.com";
    private String urlPrefix = "https://";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getBeaconType() {
        return beaconType;
    }

    public void setBeaconType(String beaconType) {
        this.beaconType = beaconType;
    }

    public List<String> getBeaconList() {
        return Arrays.asList(IBEACON, EDDYSTONE_UID, EDDYSTONE_URL);
    }

    public int getReferenceTXPower() {
        return referenceTXPower;
    }

    /**
     * @param power the power at 0 m in dBm; a text that is not a number yet is ignored
     */
    public void setReferenceTXPower(String power) {
        // Accepts one to three digits with an optional minus sign, such as "-20" or "4". Partial
        // entries such as "-" or "" leave the previous value.
        if (power.matches("-?\\d{1,3}")) {
            referenceTXPower = Integer.parseInt(power);
        }
    }

    public String getiBeaconCompanyId() {
        return iBeaconCompanyId;
    }

    public void setiBeaconCompanyId(String companyId) {
        iBeaconCompanyId = hex(companyId);
    }

    public String getiBeaconUUID() {
        return iBeaconUUID;
    }

    /**
     * @param uuid 32 hex digits, with or without dashes and "0x"
     */
    public void setiBeaconUUID(String uuid) {
        iBeaconUUID = hex(uuid).replace("-", "");
    }

    public String getiBeaconMajor() {
        return iBeaconMajor;
    }

    public void setiBeaconMajor(String major) {
        iBeaconMajor = hex(major);
    }

    public String getiBeaconMinor() {
        return iBeaconMinor;
    }

    public void setiBeaconMinor(String minor) {
        iBeaconMinor = hex(minor);
    }

    public String getUidNameSpace() {
        return uidNameSpace;
    }

    public void setUidNameSpace(String nameSpace) {
        uidNameSpace = hex(nameSpace);
    }

    public String getUidInstance() {
        return uidInstance;
    }

    public void setUidInstance(String instance) {
        uidInstance = hex(instance);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public List<String> getUrlPrefixList() {
        return URL_PREFIXES;
    }

    /**
     * @return the advertising data of the beacon
     */
    public String formatRawBeaconData() {
        // Takes the low byte of the power in two's complement: -20 is 236 as an unsigned byte,
        // written EC.
        String power = String.format("%02X", referenceTXPower & 0xFF);
        String frame;
        // beaconType must not be null, because a switch on a null String throws. Any text other
        // than the two Eddystone names builds an iBeacon frame.
        switch (beaconType) {
            case EDDYSTONE_UID:
                // The data is AAFE00, the power, a 20-digit namespace, a 12-digit instance and
                // 0000. With the defaults that is 44 digits, so the length byte is 44 / 2 + 1 =
                // 23, written 17.
                frame = EDDYSTONE_SERVICE + structure("16", "AAFE00" + power + pad(uidNameSpace, 20) + pad(uidInstance, 12) + "0000");
                break;
            case EDDYSTONE_URL:
                StringBuilder encoded = new StringBuilder();
                // US_ASCII encoding gives one byte per character, replacing those outside ASCII,
                // and each byte becomes two hex digits. "example.com" gives 22 digits.
                for (byte b : url.getBytes(StandardCharsets.US_ASCII)) {
                    encoded.append(String.format("%02X", b));
                }
                // An unknown prefix has index -1, which max turns into 00. With the defaults the
                // data is 6 + 2 + 2 + 22 = 32 digits, so the length byte is 11.
                frame = EDDYSTONE_SERVICE + structure("16", "AAFE10" + power
                        + String.format("%02X", Math.max(0, URL_PREFIXES.indexOf(urlPrefix))) + encoded);
                break;
            default:
                String company = pad(iBeaconCompanyId, 4);
                // The company id is written with its two bytes swapped, so 004C becomes 4C00. With
                // the default fields the data is 4 + 4 + 32 + 4 + 4 + 2 = 50 digits, so the length
                // byte is 1A.
                frame = structure("FF", company.substring(2) + company.substring(0, 2) + "0215" + pad(iBeaconUUID, 32)
                        + pad(iBeaconMajor, 4) + pad(iBeaconMinor, 4) + power);
                break;
        }
        return "0x" + FLAGS + frame;
    }

    /** @return an AD structure: length, type, data */
    private static String structure(String type, String data) {
        // The length byte counts the type byte plus the data bytes, at two hex digits per byte.
        return String.format("%02X", data.length() / 2 + 1) + type + data;
    }

    /** @return hex digits, zeros added on the left up to the given count */
    private static String pad(String hex, int digits) {
        StringBuilder padded = new StringBuilder(hex);
        // Only pads: a value longer than the width is kept whole and upper-cased, and the length
        // byte in structure grows with it.
        while (padded.length() < digits) {
            padded.insert(0, '0');
        }
        return padded.toString().toUpperCase();
    }

    private static String hex(String value) {
        return value.startsWith("0x") || value.startsWith("0X") ? value.substring(2) : value;
    }
}
