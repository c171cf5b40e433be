// Stand-in for the EZVIZ stream library's stream parameters (com.ezviz.stream.InitParam).
package com.ezviz.stream;

/**
 * Stand-in for the EZVIZ stream library's stream parameters (com.ezviz.stream.InitParam); the app
 * only passes it through IClient.
 */
public class InitParam {
}
