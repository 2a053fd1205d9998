// Stand-in for the ad service's request: carries nothing, since the AdView stand-in loads nothing.
package com.google.ads;

public class AdRequest {
}
