// Stand-in for the EZVIZ stream library's cloud-download parameters (com.ezviz.stream.DownloadCloudParam).
package com.ezviz.stream;

/**
 * Stand-in for the EZVIZ stream library's cloud-download parameters
 * (com.ezviz.stream.DownloadCloudParam); the app only passes it through IClient.
 */
public class DownloadCloudParam {
}
