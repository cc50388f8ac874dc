package com.bravolin.sleep.profiler.app.starter.data;

/**
 * Each constant's value equals its own name, so fromValue matches constant names regardless of
 * case.
 */
public enum JarType {

    DEVICE_MANAGER_JAR("DEVICE_MANAGER_JAR"),
    STUDY_EDITOR_JAR("STUDY_EDITOR_JAR"); 

    private final String value;

    /**
     * Constructor
     * 
     * @param description Value of enum constant
     */
    private JarType(String description) {
	this.value = description;
    }

    /**
     * Gets value for enum constant
     * 
     * @return Value of enum constant
     */
    public String getValue() {
	return value;
    }

    /**
     * Gets enum constant for specified enum constant value
     * 
     * @param description Value of enum constant
     * @return Enum constant
     */
    public static JarType fromValue(String description) {
	// Returns null when nothing matches; a null description throws NullPointerException on the
	// first comparison.
	for (JarType t : JarType.values()) {
	    if (description.equalsIgnoreCase(t.getValue())) {
		return t;
	    }
	}
	return null;
    }
}
