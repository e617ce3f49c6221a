package com.st.mtt.rfcommonplugin;

/**
 * Class used to define and use parameters of commands.
 * <ul>
 * <li>param : parameters send to the board
 * <li>cmdResult : values received from the board
 * <li>result : result of a command
 * </ul>
 */
public class Parameter {

    /**
     * list of parameters according to the used of the DeviceCmd
     */
    public enum ParameterId {

        PANID("Panid"), // information for command panid
        ROUTERLIST("RouterList"), // information for command router list
        RLOC16("Rloc16"), // information for command rloc16
        IPADDR("Ipaddr"), // information for command ipaddr
        MACEXTADDR("MacExtendedAddress"), // information for command mac extended
        // address
        LINKS("LinksQuality"), // information for network explorer command
        /**
         * Entries without a comment have no command noted beside them.
         */
        LEADER("Leader"),
        CHILDREN("Children"),
        UNDEF("Undef"), // information for various user defined command
        PORT("Port"), // information for command Open port
        TX_LEVEL("Power"), // information for command Set power
        CHANNEL("Channel"), // information for command Set channel
        VERSION("Version"), // information for command version
        CMD_LINE("CmdLine"), // information for command get & send register
        REGISTER_ADDRESS("Address"), // information for command get register
        /**
         * REGISTER_VALUE and VALUE share the name "Value", so getId(String) always returns
         * REGISTER_VALUE for it.
         */
        REGISTER_VALUE("Value"), // information for command get register
        CMD_RESULT("Result"), // information for command get register
        RX_NB_TOTAL("frameReceived"), // information for command rx_start
        RX_LAST_FRAME("lastGoodFrameReceived"), // information for command rx_start
        RX_RSSI("rssi"), // information for command rx_start
        RX_LQI("lqi"), // information for command rx_start
        ERROR_CODE("ErrorCode"), // information for all commands (errors)
        TX_FRAME("TX_Frame"), // information for command tx_start
        NB_FRAME("NB_Frame"), // information for command tx_start
        NB_OF_TX_FRAME("nbOfTxComplete"), // information for command detected Ack
        VALUE("Value"), // information for command Set command
        FRAME_OPTION("Frame_Option"); // information for command Set frame

        private String name;

        ParameterId(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * type of parameters send to the board
     */
    public enum ParameterType {
        INT, STRING, HEXSTRING;
    }

    /**
     * type decides which of intValue or stringValue is meaningful.
     */
    protected ParameterId id;

    protected ParameterType type;

    protected int intValue;

    protected String stringValue;

    public Parameter(ParameterId id, int intValue) {
        this.id = id;
        this.intValue = intValue;
        this.type = ParameterType.INT;
    }

    /**
     * Constructor for a STRING parameter
     * 
     * @param ParameterId id
     * @param String      stringValue
     */
    public Parameter(ParameterId id, String stringValue) {
        this.id = id;
        this.stringValue = stringValue;
        this.type = ParameterType.STRING;
    }

    /**
     * Constructor for a STRING or HEXSTRING parameter
     * 
     * @param ParameterId   id
     * @param String        stringValue
     * @param ParameterType type
     */
    public Parameter(ParameterId id, String stringValue, ParameterType type) {
        this.id = id;
        this.type = type;
        switch (this.type) {
            case STRING:
                this.stringValue = stringValue;
                break;
            case HEXSTRING:
                // HEXSTRING values are stored without the prefix, so "0x1F" is kept as "1F".
                this.stringValue = GenericFunctions.remove0x(stringValue);
                break;
            case INT:
            default:
                // INT falls through to the exception; integer parameters must use the int
                // constructor.
                throw new UnsupportedOperationException("INT type not supported for string");
        }
    }

    public ParameterId getId() {
        return this.id;
    }

    /**
     * Get ID according to Parameter
     * 
     * @param String Parameter name
     * @return ParameterId id
     */
    public static ParameterId getId(String paramName) {
        // Match is exact and case-sensitive, and the first matching entry wins; null input throws,
        // an unknown name returns null.
        for (ParameterId p : ParameterId.values())
            if (paramName.equals(p.getName())) {
                return p;
            }
        return null;
    }

    /**
     * Get the parameter value according to his type
     * 
     * @return int value
     */
    public int getInt() {
        int returnValue = 0;
        switch (this.type) {
            case STRING:
                // STRING values must be decimal text; other text throws NumberFormatException.
                returnValue = Integer.valueOf(this.stringValue);
                break;
            case HEXSTRING:
                returnValue = Integer.valueOf(this.stringValue, 16);
                break;
            case INT:
                returnValue = this.intValue;
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Get the parameter value as a String
     * 
     * @return String value in String
     */
    public String getString() {
        String returnValue = "";
        switch (this.type) {
            case STRING:
                returnValue = this.stringValue;
                break;
            case HEXSTRING:
                // Converts hex to decimal text, e.g. "1F" gives "31".
                returnValue = Integer.valueOf(this.stringValue, 16).toString();
                break;
            case INT:
                returnValue = String.valueOf(this.intValue);
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Get the parameter value as a hexadecimal string
     * 
     * @return String value in Integer & add '0x'
     */
    public String getHexString() {
        String returnValue = "";
        switch (this.type) {
            case STRING:
                // STRING is read as decimal first, e.g. "31" gives "1f"; output is lower case
                // unless stored that way.
                returnValue = Integer.toHexString(Integer.valueOf(this.stringValue));
                break;
            case HEXSTRING:
                returnValue = this.stringValue;
                break;
            case INT:
                returnValue = Integer.toHexString(this.intValue);
                break;
            default:
                break;
        }
        // Pads to an even digit count, e.g. "f" gives "0x0f" while "1f" gives "0x1f".
        if ((returnValue.length() % 2) == 0) {
            returnValue = "0x" + returnValue;
        } else {
            returnValue = "0x0" + returnValue;
        }
        return returnValue;
    }

    @Override
    public String toString() {
        if (type == ParameterType.INT) {
            return "Parameter{" + "id=" + id + ", intValue=" + intValue + '}';
        } else
            return "Parameter{" + "id=" + id + ", stringValue=" + stringValue + '}';

    }

}
