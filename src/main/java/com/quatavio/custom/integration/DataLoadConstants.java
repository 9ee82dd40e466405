package com.quatavio.custom.integration;

public class DataLoadConstants {
	/** the size of a field whose length the platform does not give: not checked */
	public static final Long SIZE_UNKNOWN_VALUE = Long.valueOf(-1);
}
