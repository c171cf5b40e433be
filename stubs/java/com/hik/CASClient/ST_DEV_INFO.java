// Stand-in for the EZVIZ CAS client's device record (com.hik.CASClient.ST_DEV_INFO).
package com.hik.CASClient;

/**
 * Stand-in for the EZVIZ CAS client's device record (com.hik.CASClient.ST_DEV_INFO); the app only
 * names the type.
 */
public class ST_DEV_INFO {
}
