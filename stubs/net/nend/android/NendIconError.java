// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package net.nend.android;

public class NendIconError {
}
