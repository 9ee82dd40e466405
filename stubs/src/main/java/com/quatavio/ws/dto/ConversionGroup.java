// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class ConversionGroup {
}
