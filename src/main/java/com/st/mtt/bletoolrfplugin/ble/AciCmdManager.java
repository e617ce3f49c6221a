/*
 * Turns a command name and a BLE stack version into an AciCmd object that carries encoded
 * parameter bytes. The constructor sorts the name into one of five command families and maps a
 * version-selector name to the concrete enum constant for that version. It then loads the family's
 * parameter-name list, encodes each parameter's default value and builds the AciCmd.
 * setParameterValues later re-encodes from caller-supplied hex strings and rebuilds, or clears the
 * AciCmd when the values are rejected. Both encoders make two passes over the name list: one sizes
 * the byte array while resolving length, count and variant parameters, and one fills it two hex
 * digits per byte.
 */
package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EAciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolaciprotocol.EL2CAPCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.GenericFunctions;
import com.st.mtt.rfcommonplugin.InvalidParameterLengthException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the state for one command; every public getter reads fields set by the constructor or by
 * the latest setParameterValues call.
 */
public class AciCmdManager implements ConstantsDef {

    private static final Logger logger = LogManager.getLogger(AciCmdManager.class.getName());
    /**
     * After checkCmdVersion this holds the enum constant name used by every valueOf lookup, which
     * can differ from the name passed in when the command is a version selector.
     */
    private String aciCmdName;
    private boolean aciCmdAvailable, aciCmdValidated;
    /**
     * Family code as listed above getCommandType; 0 leaves the parameter list null and skips
     * building.
     */
    private int aciCmdType;
    /**
     * Stays null until built, when no family matched, or after setParameterValues rejects the
     * values.
     */
    private AciCmd aciCmdObject;
    /**
     * Encoded parameter bytes in name-list order; it stays null when the command has no parameter
     * names, which makes buildAciCmd use the AciCmd constructor without bytes.
     */
    private byte paramAciCmd[];
    /**
     * Parameter names from the family enum; the variant step in the encoders overwrites the entry
     * that follows a variant selector.
     */
    private String aciCmdParamsName[];
    private Version bleStackVersion;

    public AciCmdManager(String cmdName, Version version) {
        this.aciCmdName = cmdName;
        this.bleStackVersion = version;
        // getCommandType reads the aciCmdName field, so the field is assigned first, and
        // checkCmdVersion switches on aciCmdType, which fixes the order of these two calls.
        this.aciCmdType = getCommandType();
        this.aciCmdName = checkCmdVersion(this.aciCmdName);

        logger.trace("Construtor BEGIN with aciCmdName = [" + aciCmdName + "]");
        // initAciCmd must run before initParameters because it loads the name list that encoding
        // walks.
        initAciCmd(aciCmdName);

        try {
            initParameters();
        } catch (InvalidParameterLengthException ex) {
            // A length error is only logged; buildAciCmd still runs with whatever paramAciCmd
            // holds at that point.
            logger.error(ex);
        }

        buildAciCmd();
        logger.trace("Construtor END");
    }

    private void initAciCmd(String aciCmdName) {
        logger.trace("AciCmd Initialisation BEGIN with [" + aciCmdName + "]");
        this.aciCmdName = aciCmdName;

        // The flags come from EAciCmd only when a family matched; for code 0 they keep their
        // default false.
        if (0 != aciCmdType) {
            this.aciCmdAvailable = EAciCmd.valueOf(aciCmdName).cmdAvailable();
            this.aciCmdValidated = EAciCmd.valueOf(aciCmdName).cmdValidated();
        } else {
            logger.error("AciCmdManager : initAciCmd : \t" + aciCmdName + " is unknown !!!!!");
        }
        // Reset first, so a code with no case below leaves no list and both encoders treat the
        // command as having no parameters.
        aciCmdParamsName = null;
        switch (aciCmdType) {
            case 1:
                aciCmdParamsName = EHciCmd.valueOf(aciCmdName).getCmdParam();
                break;
            case 2:
                aciCmdParamsName = EHalCmd.valueOf(aciCmdName).getCmdParam();
                break;
            case 3:
                aciCmdParamsName = EL2CAPCmd.valueOf(aciCmdName).getCmdParam();
                break;
            case 4:
                aciCmdParamsName = EGAPCmd.valueOf(aciCmdName).getCmdParam();
                break;
            case 5:
                aciCmdParamsName = EGATTCmd.valueOf(aciCmdName).getCmdParam();
                break;
            default://nothing to do
                break;
        }
        logger.trace("AciCmd Initialisation END");

    }

    /**
     * Encodes caller values into paramAciCmd. It returns false when the array is null or its
     * length is not the name count plus three, and true otherwise, including when the command has
     * no parameter names. The value for name i sits at index i + 3; the first three entries are
     * never read here.
     */
    private boolean setParameter(String listParamValue[], boolean truncateParam) throws InvalidParameterLengthException {
        logger.trace("Set parameters BEGIN");
        EHciCmdParameters parameter;
        int aciCmdParamsSize;
        String name;

        // Count set by the latest variable size parameter and used to size a table that follows
        // it; it is 1 until one is seen.
        int sizeOrNumberOfNextValue = 1;
        if (null == aciCmdParamsName) {
            // no parameters for this command
            return true;
        }

        if (null == listParamValue) {
            // should not occur
            return false;
        }
        // Cloned so that the padding and default substitutions below do not change the caller's
        // array.
        listParamValue = listParamValue.clone();

        // Cleared before the count check, so a rejected call leaves no stale bytes for
        // buildAciCmd.
        paramAciCmd = null;

        // Example: a command with 4 parameter names needs an array of 7 values.
        if (0 != aciCmdParamsName.length + 3 - listParamValue.length) {
            logger.info("setParameter : parameter number do not match");
            return false;
        }

        aciCmdParamsSize = 0;
        for (int i = 0; i < aciCmdParamsName.length; i++) {
            parameter = EHciCmdParameters.valueOf(aciCmdParamsName[i]);

            // get parameter length and adjust if neeed
            if (parameter.getParamSelector() != null) {
                // The first selector cell decides the sizing: a length that governs the next
                // parameter, a data parameter sized by a named length, or, for any other text, a
                // variant selector.
                switch (parameter.getParamSelector()[0][0]) {
                case "variable size":
                        // A length parameter counts its own bytes, then its value sizes the
                        // following data parameter, which this case consumes by advancing i.
                        // Example: value 0x03 followed by a table of 2-byte entries adds 3 × 2 = 6
                        // bytes after the length's own bytes.
                        aciCmdParamsSize += parameter.getLengthInt();
                        String lengthVariable = listParamValue[i + 3];
                        // Integer.decode honours the 0x prefix; the count is kept for a later
                        // table, while effectiveSize below parses the same digits as hex after
                        // stripping the prefix.
                        sizeOrNumberOfNextValue = Integer.decode(lengthVariable);
                        i++;
                        int effectiveSize = Integer.valueOf(GenericFunctions.remove0x(lengthVariable), 16);
                        // The data value is padded or truncated to two hex digits per byte, e.g. a
                        // length of 0x03 gives six digits; a table has that many entries.
                        int entrySize = "table".equalsIgnoreCase(EHciCmdParameters.valueOf(aciCmdParamsName[i]).getTypeOfValue()) ? EHciCmdParameters.valueOf(aciCmdParamsName[i]).getLengthInt() : 1;
                        String finalValue = GenericFunctions.adjustParameterLength0x(listParamValue[i + 3], effectiveSize * entrySize * 2, truncateParam);
                        listParamValue[i + 3] = finalValue;
                        if ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(aciCmdParamsName[i]).getTypeOfValue())) {
                            aciCmdParamsSize += effectiveSize * EHciCmdParameters.valueOf(aciCmdParamsName[i]).getLengthInt();
                        } else {
                            aciCmdParamsSize += effectiveSize;
                        }
                        break;
                // A data parameter whose size is named by its selector: a table adds one entry
                // length per counted entry, while any other kind adds only getLengthInt in this
                // pass.
                case "LENGTH":
                case "LOCAL_NAME_LENGTH":
                case "SERVICE_UUID_LENGTH":
                case "CHAR_VALUE_LENGTH01":
                case "ATTR_VAL_LEN_GATT":
                case "VAL_LEN":
                case "CHAR_DESC_VALUE_LENGTH":
                case "ADV_DATA_LENGTH":
                case "NUM_WHITELIST_ENTRIES":
                case "ADV_DATA_LEN":
                case "VAL_UPDATE_LENGTH":
                case "ATT_VAL_LEN":
                case "DESC_VAL_LEN":
                case "ATTR_VAL_LEN_ATT":
                case "OOB_DATA_LEN":
                case "NUM_OF_RESOLVING_LIST_ENTRIES":
                case "NUM_HANDLES":
                    if ("table".equalsIgnoreCase(parameter.getTypeOfValue())) {
                        aciCmdParamsSize += parameter.getLengthInt() * sizeOrNumberOfNextValue;
                    } else {
                        aciCmdParamsSize += parameter.getLengthInt();
                    }

                    break;
                // The value given for this parameter picks a variant, whose name replaces the next
                // entry in the name list; both bytes are counted here and i skips the variant.
                default:
                    aciCmdParamsSize += parameter.getLengthInt();
                    String variableParamName = parameter.getVariableParameter(listParamValue[i + 3]);
                    if (null == variableParamName) {
                        // A value that maps to no variant falls back to the variant picked by this
                        // parameter's default value.
                        variableParamName = parameter.getVariableParameter(parameter.getDefaultValue());
                    }
                    i++;
                    // Written into aciCmdParamsName, so the fill pass and getNbParam see the
                    // variant's name from here on.
                    aciCmdParamsName[i] = variableParamName;
                    // The length minus 2 allows for a 0x prefix; a value whose digit count does
                    // not equal twice the variant's byte length is replaced by the variant's
                    // default. Example: a 2-byte variant expects a string such as "0x1234", six
                    // characters long.
                    if (EHciCmdParameters.valueOf(variableParamName).getLengthInt() * 2 != listParamValue[i + 3].length() - 2) {
                        listParamValue[i + 3] = EHciCmdParameters.valueOf(variableParamName).getDefaultValue();
                    }
                    aciCmdParamsSize += EHciCmdParameters.valueOf(variableParamName).getLengthInt();
                    break;
                }
            } else {
                aciCmdParamsSize += parameter.getLengthInt();
            }
        }

        // Sized by the first pass; the loop below writes byteSizeForParam bytes for each name, in
        // list order.
        paramAciCmd = new byte[aciCmdParamsSize];

        // Running write position in paramAciCmd, shared across all names.
        int indexParamsAciCmd = 0;
        for (int indexParamName = 0; indexParamName < aciCmdParamsName.length; indexParamName++) {

            name = aciCmdParamsName[indexParamName];
            logger.trace("setParameter : \tParam name [" + name + "]");

            // if it is a variable size parameter
            int byteSizeForParam;

            if (EHciCmdParameters.valueOf(name).getParamSelector() != null) {
                switch (EHciCmdParameters.valueOf(name).getParamSelector()[0][0]) {
                case "variable size":
                        // In the fill pass a length parameter writes its own fixed-size bytes;
                        // when the next name is a table, its hex value becomes the entry count
                        // used for that table.
                        byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
                        if ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(aciCmdParamsName[indexParamName + 1]).getTypeOfValue())) {
                            sizeOrNumberOfNextValue = Integer.valueOf(GenericFunctions.remove0x(listParamValue[indexParamName + 3]), 16);
                        }
                        break;
                case "LENGTH":
                case "LOCAL_NAME_LENGTH":
                case "SERVICE_UUID_LENGTH":
                case "CHAR_VALUE_LENGTH01":
                case "ATTR_VAL_LEN_GATT":
                case "VAL_LEN":
                case "CHAR_DESC_VALUE_LENGTH":
                case "ADV_DATA_LENGTH":
                case "NUM_WHITELIST_ENTRIES":
                case "ADV_DATA_LEN":
                case "VAL_UPDATE_LENGTH":
                case "ATT_VAL_LEN":
                case "DESC_VAL_LEN":
                case "ATTR_VAL_LEN_ATT":
                case "OOB_DATA_LEN":
                case "NUM_OF_RESOLVING_LIST_ENTRIES":
                case "NUM_HANDLES":
                    if ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(name).getTypeOfValue())) {
                        byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt() * sizeOrNumberOfNextValue;
                    } else {
                        // A non-table data parameter takes its byte count from the value just
                        // before it, the length parameter, read as hex. Example: "0x05" gives 5
                        // bytes.
                        byteSizeForParam = Integer.valueOf(GenericFunctions.remove0x(listParamValue[indexParamName - 1 + 3]), 16);
                    }
                    break;
                default:
                    byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
                    break;
                }
            } else {
                byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
            }

            String paramValue = listParamValue[indexParamName + 3];
            // Parameter value
            paramValue = GenericFunctions.adjustParameterLength0x(paramValue, byteSizeForParam * 2, truncateParam);

            // The prefix is stripped so that the substring offsets below start at the first digit.
            paramValue = GenericFunctions.remove0x(paramValue);

            logger.trace("setParameter : \tParam name [" + name + "] has a length of ["
                    + (EHciCmdParameters.valueOf(name).getLength() & 0x000000FF) + "] and a value as [" + paramValue + "]");

            int indexString = 0;
            //parcourt de chaque parametre
            for (int i = 0; i < byteSizeForParam; i++) {
                // Each pair of hex digits becomes one byte; the mask keeps 0..255 and the cast
                // stores values above 127 as negatives. Example: "FF" gives 255, stored as -1.
                paramAciCmd[indexParamsAciCmd] = (byte) (Integer.valueOf((paramValue.substring(indexString, indexString + 2)), 16) & 0x000000FF);
                indexString += 2;
                indexParamsAciCmd++;
            }
        }
        logger.trace("Set parameters END");
        return true;
    }

    /**
     * Same two passes as setParameter, but every value, count and variant comes from the
     * parameters' defaults, and false is passed for truncation. It runs only from the constructor,
     * so no caller array and no count check are involved.
     */
    private void initParameters() throws InvalidParameterLengthException {

        logger.trace("Init parameters BEGIN");
        EHciCmdParameters parameter;
        int aciCmdParamsSize;
        String name;
        int sizeOrNumberOfNextValue = 1;

        if (null == aciCmdParamsName) {
            // no parameters for this command
            return;
        }

        paramAciCmd = null;

        aciCmdParamsSize = 0;
        for (int i = 0; i < aciCmdParamsName.length; i++) {
            parameter = EHciCmdParameters.valueOf(aciCmdParamsName[i]);

            // get parameter length and adjust if neeed
            if (parameter.getParamSelector() != null) {
                switch (parameter.getParamSelector()[0][0]) {
                case "variable size":
                        aciCmdParamsSize += parameter.getLengthInt();
                        // The count comes from the length parameter's own default value.
                        String lengthVariable = parameter.getDefaultValue();
                        sizeOrNumberOfNextValue = Integer.decode(lengthVariable);
                        i++;
                        int effectiveSize = Integer.valueOf(GenericFunctions.remove0x(lengthVariable), 16);
                        if ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(aciCmdParamsName[i]).getTypeOfValue())) {
                            aciCmdParamsSize += effectiveSize * EHciCmdParameters.valueOf(aciCmdParamsName[i]).getLengthInt();
                        } else {
                            aciCmdParamsSize += effectiveSize;
                        }
                        break;
                case "LENGTH":
                case "LOCAL_NAME_LENGTH":
                case "SERVICE_UUID_LENGTH":
                case "CHAR_VALUE_LENGTH01":
                case "ATTR_VAL_LEN_GATT":
                case "VAL_LEN":
                case "CHAR_DESC_VALUE_LENGTH":
                case "ADV_DATA_LENGTH":
                case "NUM_WHITELIST_ENTRIES":
                case "ADV_DATA_LEN":
                case "VAL_UPDATE_LENGTH":
                case "ATT_VAL_LEN":
                case "DESC_VAL_LEN":
                case "ATTR_VAL_LEN_ATT":
                case "OOB_DATA_LEN":
                case "NUM_OF_RESOLVING_LIST_ENTRIES":
                case "NUM_HANDLES":
                    if ("table".equalsIgnoreCase(parameter.getTypeOfValue())) {
                        aciCmdParamsSize += parameter.getLengthInt() * sizeOrNumberOfNextValue;
                    } else {
                        aciCmdParamsSize += parameter.getLengthInt();
                    }

                    break;
                default:
                    aciCmdParamsSize += parameter.getLengthInt();
                    // The variant is the one picked by this parameter's default value.
                    String variableParamName = parameter.getVariableParameter(parameter.getDefaultValue());
                    i++;
                    aciCmdParamsName[i] = variableParamName;
                    aciCmdParamsSize += EHciCmdParameters.valueOf(variableParamName).getLengthInt();
                    break;
                }
            } else {
                aciCmdParamsSize += parameter.getLengthInt();
            }
        }

        paramAciCmd = new byte[aciCmdParamsSize];

        int indexParamsAciCmd = 0;
        for (int indexParamName = 0; indexParamName < aciCmdParamsName.length; indexParamName++) {

            name = aciCmdParamsName[indexParamName];
            logger.trace("initParameter : \tParam name [" + name + "]");

            // if it is a variable size parameter
            int byteSizeForParam;

            if (EHciCmdParameters.valueOf(name).getParamSelector() != null) {
                switch (EHciCmdParameters.valueOf(name).getParamSelector()[0][0]) {
                case "variable size":
                        byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
                        break;
                case "LENGTH":
                case "LOCAL_NAME_LENGTH":
                case "SERVICE_UUID_LENGTH":
                case "CHAR_VALUE_LENGTH01":
                case "ATTR_VAL_LEN_GATT":
                case "VAL_LEN":
                case "CHAR_DESC_VALUE_LENGTH":
                case "ADV_DATA_LENGTH":
                case "NUM_WHITELIST_ENTRIES":
                case "ADV_DATA_LEN":
                case "VAL_UPDATE_LENGTH":
                case "ATT_VAL_LEN":
                case "DESC_VAL_LEN":
                case "ATTR_VAL_LEN_ATT":
                case "OOB_DATA_LEN":
                case "NUM_OF_RESOLVING_LIST_ENTRIES":
                case "NUM_HANDLES":
                    // With no caller values, the count comes from the default value of the
                    // parameter named by the selector; a table takes that many entries, as sized
                    // above.
                    byteSizeForParam = Integer.valueOf(GenericFunctions.remove0x(EHciCmdParameters.valueOf(EHciCmdParameters.valueOf(name).getParamSelector()[0][0]).
                            getDefaultValue()), 16)
                            * ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(name).getTypeOfValue()) ? EHciCmdParameters.valueOf(name).getLengthInt() : 1);
                    break;
                default:
                    byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
                    break;
                }
            } else {
                byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
            }

            // After the variant step this reads the variant's default, since the name list now
            // holds the variant's name.
            String paramValue = EHciCmdParameters.valueOf(name).getDefaultValue();
            // Parameter value
            paramValue = GenericFunctions.adjustParameterLength0x(paramValue, byteSizeForParam * 2, false);
            paramValue = GenericFunctions.remove0x(paramValue);
            logger.trace("initParameter : \tParam name [" + name + "] has a length of ["
                    + (EHciCmdParameters.valueOf(name).getLength() & 0x000000FF) + "] and a value as [" + paramValue + "]");

            int indexString = 0;
            //parcourt de chaque parametre
            for (int i = 0; i < byteSizeForParam; i++) {
                paramAciCmd[indexParamsAciCmd] = (byte) (Integer.valueOf((paramValue.substring(indexString, indexString + 2)), 16) & 0x000000FF);
                indexString += 2;
                indexParamsAciCmd++;
            }
        }
        logger.trace("Init parameters END");
    }

    /**
     * On success it rebuilds aciCmdObject from the new bytes. On rejection or a length exception
     * it clears the object, so getAciCmd returns null until a later call succeeds. It returns 0 in
     * every case, so callers learn the outcome only through getAciCmd.
     */
    public int setParameterValues(String listParamValue[], boolean truncateParam) {
        logger.trace("Set parameters values BEGIN");
        try {
            if (setParameter(listParamValue, truncateParam)) {
                buildAciCmd();
            } else {
                aciCmdObject = null;
            }
        } catch (InvalidParameterLengthException ex) {
            aciCmdObject = null;
        }
        logger.trace("Set parameters values END");

        return 0;
    }

    private boolean isHalCmd(String nameToCheck) {
        // Compares the display name from getName, not the enum constant name, and counts only
        // entries compatible with the stack version; the four sibling checks below work the same
        // over their own families.
        EHalCmd listOfHalCmd[] = EHalCmd.values();
        boolean found = false;
        for (EHalCmd halcmd : listOfHalCmd) {
            if (halcmd.getName().equals(nameToCheck) && halcmd.isCompatible(bleStackVersion)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean isL2capCmd(String nameToCheck) {
        EL2CAPCmd listOfL2capCmd[] = EL2CAPCmd.values();
        boolean found = false;
        for (EL2CAPCmd l2capcmd : listOfL2capCmd) {
            if (l2capcmd.getName().equals(nameToCheck) && l2capcmd.isCompatible(bleStackVersion)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean isHciCmd(String nameToCheck) {
        EHciCmd listOfHciCmd[] = EHciCmd.values();
        boolean found = false;
        for (EHciCmd hcicmd : listOfHciCmd) {
            if (hcicmd.getName().equals(nameToCheck) && hcicmd.isCompatible(bleStackVersion)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean isGapCmd(String nameToCheck) {
        EGAPCmd listOfGapCmd[] = EGAPCmd.values();
        boolean found = false;
        for (EGAPCmd gapcmd : listOfGapCmd) {
            if (gapcmd.getName().equals(nameToCheck) && gapcmd.isCompatible(bleStackVersion)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean isGattCmd(String nameToCheck) {
        EGATTCmd listOfGattCmd[] = EGATTCmd.values();
        boolean found = false;
        for (EGATTCmd gattcmd : listOfGattCmd) {
            if (gattcmd.getName().equals(nameToCheck) && gattcmd.isCompatible(bleStackVersion)) {
                found = true;
                break;
            }
        }
        return found;
    }

    // 1 = HCI, 2 = HAL, 3 = L2CAP, 4 = GAP, 5 = GATT, 0 = unknown
    private int getCommandType() {
        logger.trace("Get type of Command BEGIN of [" + this.aciCmdName + "]");
        // Families are tried in the order HAL, HCI, L2CAP, GATT, GAP, and the first match wins, so
        // a name found in several families gets the code of the earliest one.
        int type = 0;
        if (isHalCmd(this.aciCmdName)) {
            type = 2;
        } else if (isHciCmd(this.aciCmdName)) {
            type = 1;
        } else if (isL2capCmd(this.aciCmdName)) {
            type = 3;
        } else if (isGattCmd(this.aciCmdName)) {
            type = 5;
        } else if (isGapCmd(this.aciCmdName)) {
            type = 4;
        }
        logger.trace("Get type of Command END. Type is [" + type + "]");
        return type;
    }

    /**
     * Builds the command by enum constant name in the family chosen by aciCmdType, passing the
     * bytes when paramAciCmd is set. Code 6 leaves aciCmdObject as it was; code 0 only logs, so
     * the object stays unset.
     */
    private void buildAciCmd() {
        logger.trace("Build AciCmd BEGIN");
        switch (aciCmdType) {
            case 1:
                if (paramAciCmd == null) {
                    aciCmdObject = new AciCmd(EHciCmd.valueOf(aciCmdName));
                } else {
                    aciCmdObject = new AciCmd(EHciCmd.valueOf(aciCmdName), paramAciCmd);
                }
                break;
            case 2:
                if (paramAciCmd == null) {
                    aciCmdObject = new AciCmd(EHalCmd.valueOf(aciCmdName));
                } else {
                    aciCmdObject = new AciCmd(EHalCmd.valueOf(aciCmdName), paramAciCmd);
                }
                break;
            case 3:
                if (paramAciCmd == null) {
                    aciCmdObject = new AciCmd(EL2CAPCmd.valueOf(aciCmdName));
                } else {
                    aciCmdObject = new AciCmd(EL2CAPCmd.valueOf(aciCmdName), paramAciCmd);
                }
                break;
            case 4:
                if (paramAciCmd == null) {
                    aciCmdObject = new AciCmd(EGAPCmd.valueOf(aciCmdName));
                } else {
                    aciCmdObject = new AciCmd(EGAPCmd.valueOf(aciCmdName), paramAciCmd);
                }
                break;
            case 5:
                if (paramAciCmd == null) {
                    aciCmdObject = new AciCmd(EGATTCmd.valueOf(aciCmdName));
                } else {
                    aciCmdObject = new AciCmd(EGATTCmd.valueOf(aciCmdName), paramAciCmd);
                }
                break;
            case 6:
                break;
            default:
                logger.error("AciCmdManager : \tbuildAciCmd : \t[" + aciCmdName + "] is unknown !!!!!");
                break;
        }
        logger.trace("Build AciCmd END. ACI command [" + aciCmdName + "] is [" + aciCmdObject + "].");
    }

    // return true if it is available, else return false
    public boolean isAvailable() {
        // Set once in initAciCmd from EAciCmd; it stays false when no family matched.
        return this.aciCmdAvailable;
    }

    // return true if it is validated, else return false
    public boolean isValid() {
        return this.aciCmdValidated;
    }

    public String getCmdName() {
        return aciCmdName;
    }

    public int getNbParam() {
        // Counts entries in the name list, which is the value count setParameterValues expects
        // minus its three leading entries.
        return this.aciCmdParamsName.length;
    }

    public AciCmd getAciCmd() {
        return this.aciCmdObject;
    }

    /**
     * For a version-selector name available in this stack version, it returns the name() of the
     * first enum constant in the family whose display name matches and is compatible. Names that
     * are not selectors, selectors unavailable for this version and selectors with no compatible
     * match come back unchanged.
     */
    private String checkCmdVersion(String aciCmdName) {
        if (EAciCmd.valueOf(aciCmdName).isVersionSelector() && EAciCmd.valueOf(aciCmdName).cmdAvailable(bleStackVersion)) {
            switch (aciCmdType) {
            case 1:
                for (EHciCmd cmdIt : EHciCmd.values()) {
                    if (aciCmdName.equals(cmdIt.getName())) {
                        if (cmdIt.isCompatible(bleStackVersion)) {
                            return cmdIt.name();
                        }
                    }

                }
                break;

            case 2:
                for (EHalCmd cmdIt : EHalCmd.values()) {
                    if (aciCmdName.equals(cmdIt.getName())) {
                        if (cmdIt.isCompatible(bleStackVersion)) {
                            return cmdIt.name();
                        }
                    }
                }
                break;
            case 3:
                for (EL2CAPCmd cmdIt : EL2CAPCmd.values()) {
                    if (aciCmdName.equals(cmdIt.getName())) {
                        if (cmdIt.isCompatible(bleStackVersion)) {
                            return cmdIt.name();
                        }

                    }
                }
                break;
            case 4:
                for (EGAPCmd cmdIt : EGAPCmd.values()) {
                    if (aciCmdName.equals(cmdIt.getName())) {
                        if (cmdIt.isCompatible(bleStackVersion)) {
                            return cmdIt.name();
                        }
                    }
                }
                break;
            case 5:
                for (EGATTCmd cmdIt : EGATTCmd.values()) {
                    if (aciCmdName.equals(cmdIt.getName())) {
                        if (cmdIt.isCompatible(bleStackVersion)) {
                            return cmdIt.name();
                        }
                    }
                }
                break;
            default:
                logger.error("AciCmdManager : \tACI command : \t[" + aciCmdName + "] - Version: "+bleStackVersion.toString()+" is unknown !!!!!");
                break;
            }
        }
        // Reached only when no match was returned above, so a selector name that gets here is
        // logged as unresolved.
        if(EAciCmd.valueOf(aciCmdName).isVersionSelector()) {
            logger.error("Command for version selector "+aciCmdName+" not found");
        }
        return aciCmdName;
    }
}
