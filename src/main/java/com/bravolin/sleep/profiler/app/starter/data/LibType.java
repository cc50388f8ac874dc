package com.bravolin.sleep.profiler.app.starter.data;

/**
 * Each value equals its constant name. There is no lookup from value back to constant.
 */
public enum LibType {

    DLL_LIB("DLL_LIB"),
    DYLIB_LIB("DYLIB_LIB");

    private final String value;

    /**
     * Constructor
     * 
     * @param description Value of enum constant
     */
    private LibType(String description) {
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

}
