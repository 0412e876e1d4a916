/*
 * Plain holder for the values parsed from the WHSDK/SourceInfo.xml asset and kept in SdkState.
 */
package com.rentario.moduel.init;

public class SourceInfo {

    public int userId;

    public int sourceId;

    public float version;
}
