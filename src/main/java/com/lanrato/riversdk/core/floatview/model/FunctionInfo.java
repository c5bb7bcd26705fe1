package com.lanrato.riversdk.core.floatview.model;

/**
 * The float-view functions the server returns for the logged-in user. It is stored as JSON by
 * GlobalLoginDao and read back as the same type.
 */
public class FunctionInfo {
}
